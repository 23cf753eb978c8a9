/*
 * Builds one shared analytics callback by creating each class named in implClassNames through
 * reflection and wrapping the results in a composite that forwards each call to every provider in
 * array order. A class that cannot be loaded or created leaves a null slot, and the composite
 * skips null slots, so an absent provider module just drops out. The composite is built on the
 * first getInstance call and then cached, so a class that failed then is not tried again. Of the
 * forwarded calls, only onEvent and handleAppLink catch a Throwable per provider, so a throw there
 * does not stop the later providers.
 */
package com.tormelin.commonlib.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tormelin.analytics.AnalyticsApiAdapter;
import com.tormelin.analytics.AnalyticsCallback;
import com.tormelin.analytics.AppLinkHandler;
import com.tormelin.commonlib.utils.TestConfig;

import java.util.Map;

/**
 * 统计分析的提供者
 * 按类名反射创建各个统计分析实现，并通过CompositeAnalytics统一分发
 * 此类只是封装 AnalyticsCallback方法，所有统计分析具体功能由实现提供商定义
 */
public class AnalyticsProvider {
	/**
	 * The cached composite. It is null until the first getInstance call and is never replaced
	 * afterwards.
	 */
	private static AnalyticsCallback instance;

    public static final String analyticsImplClassName = "com.tormelin.analytics.AnalyticsImpl";
    public static final String googleAnalyticsImplClassName = "com.tormelin.analytics.google.GoogleAnalyticsImpl";
    public static final String kochavaAnalyticsImplClassName = "com.tormelin.analytics.kochava.KochavaAnalyticsImpl";

    public static final String facebookInitiatorClassName = "com.tormelin.facebooksdk.FacebookInitiator";

    /**
     * The order of this array is the order in which providers receive every forwarded call.
     */
    public static final String[] implClassNames = {analyticsImplClassName,
            googleAnalyticsImplClassName,
            kochavaAnalyticsImplClassName,
            facebookInitiatorClassName};

	public static AnalyticsCallback getInstance() 
	{
		if (instance == null) 
        {
			// The array has the same length as the name list, so slot i always corresponds to
			// implClassNames[i]. A slot stays null when its class fails to load or instantiate.
			AnalyticsCallback[] allInstances = new AnalyticsCallback[implClassNames.length];
			
			for(int i = 0; i < allInstances.length; i++)
			try {
				// The named class needs an accessible no-argument constructor. Any of the three
				// caught failures only prints a stack trace and leaves this slot null.
				allInstances[i] = (AnalyticsCallback) Class.forName(implClassNames[i]).newInstance();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			
			// The composite is created even if every slot is null. In that case each forwarded
			// call is a no-op.
			instance = new CompositeAnalytics(allInstances);
		}

		return instance;
	}

	/**
	 * Only the methods overridden here fan out to the providers. Any other AnalyticsCallback
	 * method keeps whatever AnalyticsApiAdapter does.
	 */
	private static class CompositeAnalytics extends AnalyticsApiAdapter
	{
		private AnalyticsCallback[] providers;
	
		public CompositeAnalytics(AnalyticsCallback... providers)
		{
			this.providers = providers;
		}
	
		@Override
		public void init(Context context) {
			for (AnalyticsCallback provider : providers) {
                // Skips slots whose class could not be created.
                if (provider != null)
				    provider.init(context);
			}
		}

		@Override
		public void logEvent(String eventId) {
			for (AnalyticsCallback provider : providers) {
                if (provider != null)
				    provider.logEvent(eventId);
			}
		}

		@Override
		public void logEvent(String eventId, String label) {
			for (AnalyticsCallback provider : providers) {
                if (provider != null)
				    provider.logEvent(eventId, label);
			}
		}

		@Override
		public void logEvent(String eventId, Map<String, String> map) {
			for (AnalyticsCallback provider : providers) {
                if (provider != null)
				    provider.logEvent(eventId, map);
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			for (AnalyticsCallback provider : providers) {
                if (provider != null)
				    provider.onReceive(context, intent);
			}
		}

		@Override
		public void onEvent(Context context, String eventId, Bundle params) {
			for (AnalyticsCallback provider : providers) {
				if (provider != null) {
                    // A throw from one provider is printed and the loop continues, so the
                    // remaining providers still get the event.
                    try {
                        provider.onEvent(context, eventId, params);
                    }catch (Throwable e){e.printStackTrace();}
                }
			}
		}

        @Override
        public void handleAppLink(Context context, AppLinkHandler handler) {
            // Logs only in debug mode: once for the call, then once per provider before it handles
            // the link.
            if (TestConfig.getInstance().isDebug())
                Log.e("deeplink","=========================deeplink  handleAppLink="  );
            for (AnalyticsCallback provider : providers) {
                if (provider != null) {
                    if (TestConfig.getInstance().isDebug())
                        Log.e("deeplink","=========================deeplink  handleAppLink="  + provider);
                    try {
                        provider.handleAppLink(context, handler);
                    }catch (Throwable e){e.printStackTrace();}
                }
            }
        }
	}

}
