/*
 * Hands each OkHttp request to the next link of the chain exactly as received and returns that
 * response without touching it.
 */
package one.widebox.smartimemo.internal;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class LoggingInterceptor implements Interceptor
{
    @Override
    public Response intercept(Chain chain) throws IOException
    {
        return chain.proceed(chain.request());
    }
}
