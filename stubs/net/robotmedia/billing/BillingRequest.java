// Stand-in for the in-app billing library's request: only the response code the stand-in gives.
package net.robotmedia.billing;

public class BillingRequest {

    public enum ResponseCode {
        RESULT_USER_CANCELED
    }
}
