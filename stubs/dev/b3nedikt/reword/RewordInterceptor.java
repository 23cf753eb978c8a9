// Stand-in for Reword (dev.b3nedikt.reword, not on Maven Central): the ViewPump interceptor that
// hands every inflated view to Reword.
package dev.b3nedikt.reword;

import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.Interceptor;

public class RewordInterceptor implements Interceptor {
    public static final RewordInterceptor INSTANCE = new RewordInterceptor();

    @Override
    public InflateResult intercept(Chain chain) {
        InflateResult result = chain.proceed(chain.request());
        Reword.onInflated(result.view(), result.attrs());
        return result;
    }
}
