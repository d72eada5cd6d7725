/*
 * Stand-in for the afinal HTTP client library: the callback of a request made by FinalHttp.
 * Written from its callers (YFAjaxCallBack); both methods have empty bodies since subclasses call super.
 */
package net.tsz.afinal.http;

/**
 * Receives the result of one request on the main thread.
 *
 * @param <T> type of the reply; FinalHttp delivers the reply body as a String
 */
public abstract class AjaxCallBack<T> {

    /** The server answered with a 2xx status; t is the reply body. */
    public void onSuccess(T t) {
    }

    /**
     * The request failed.
     *
     * @param t       the cause, never null
     * @param errorNo the HTTP status of a non-2xx reply, or 0 when no reply came
     * @param strMsg  a message describing the failure
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
