/*
 * Holds a fixed product catalog, pairing each SKU string with an integer name id and a Managed
 * kind in the static CATALOG array.
 */
package org.brasato.wf.auxiliary;

public class CatalogEntry
{
    public String sku;
    public int nameId;
    public Managed managed;

    /**
     * Each nameId here matches its array index, 0 through 7; "money0" repeats at ids 0, 2 and 3,
     * so an SKU alone does not identify one entry.
     */
    public static final CatalogEntry[] CATALOG = new CatalogEntry[]{
            new CatalogEntry("money0", 0, Managed.UNMANAGED),
            new CatalogEntry("bbr.addfree", 1, Managed.MANAGED),
            new CatalogEntry("money0", 2, Managed.UNMANAGED),
            new CatalogEntry("money0", 3, Managed.UNMANAGED),

            new CatalogEntry("android.test.purchased", 4, Managed.UNMANAGED),
            new CatalogEntry("android.test.canceled", 5, Managed.UNMANAGED),
            new CatalogEntry("android.test.refunded", 6, Managed.UNMANAGED),
            new CatalogEntry("android.test.item_unavailable", 7, Managed.UNMANAGED),
    };

    public enum Managed
    {
        MANAGED, UNMANAGED, SUBSCRIPTION

    }

    /**
     * Stores the arguments unchecked, so null values are kept as given.
     */
    public CatalogEntry(String sku, int nameId, Managed managed)
    {
        this.sku = sku;
        this.nameId = nameId;
        this.managed = managed;
    }


}
