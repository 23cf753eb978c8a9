/*
 * Resolves integer message codes into actions, with inputs and outputs carried in the Chooser's
 * untyped first and second fields. It builds request URLs and writes them back into the Chooser,
 * sends a request whose result is ignored, and opens the comment, recharge or read-end screens. It
 * also refreshes or observes AccountViewModel account data and forwards statistics to ReportUtils.
 * Codes 10001 and 10002 return applyArgs' 0, or -1 for a null Chooser; every other path returns
 * -2.
 */
package com.tormelin.common.command;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.tormelin.analytics.ReportUtils;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.commonlib.commonInterface.ChoiceResolver;
import com.tormelin.commonlib.commonInterface.Chooser;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.reader.activity.BookCommentActivity;
import com.tormelin.reader.activity.ReadEndActivity;
import com.tormelin.reader.viewmodel.AccountViewModel;
import com.tormelin.reader.pay.RechargeActivity;

import java.util.Map;

//命令处理者,解析或处理相关命令
public class CommandHandler implements ChoiceResolver {
	/**
	 * Only 10001 and 10002 check arg for null before reading its fields.
	 */
	@Override
	public int resolve(int msgType, Chooser arg) {
			switch (msgType) {
			case 10001: {
				// 入参为空,提前返回
				if (arg == null)
					return -1;

				// Codes 10001 and 10002 differ only in building with UrlBuilder(false) rather than
				// the no-argument constructor.
				UrlBuilder req = new UrlBuilder(false);
				return applyArgs(arg,req);
			}
			case 10002: {
				// 入参为空,提前返回
				if (arg == null)
					return -1;

				UrlBuilder req = new UrlBuilder();
				return applyArgs(arg,req);
			}
			case 10022:
				
				// String.valueOf turns a null first or second into the text "null" instead of
				// failing.
				String PayInfo = String.valueOf(arg.first);
				String couponId = String.valueOf(arg.second);
				int styeType = 1022;
				UrlBuilder next = new UrlBuilder();
				
				{
					next.putParam("PayInfo", PayInfo);
					next.putParam("couponId", couponId);
					String nextUrl = next.buildUrlWithAction(styeType);

					// All three callback methods are empty, so the pulled result and any error
					// code are dropped.
					DataCallback callback = new DataCallback() {
						
						@Override
						public void onPulled(String url, Object result) {
						}

						@Override
						public void onData(String url, BaseData result) {
						}

						@Override
						public void onError(String url, int errorCode) {
						}
					};
					DataPuller.getInstance().pullData(nextUrl, callback, null);
				}
				
				break;

			case 10003:{//打开评论页
				BookCommentActivity.start((Activity) arg.first, (String) arg.second);
			}
			break;
			case 10004:{//更新书币信息
				if (arg.first instanceof AppCompatActivity) {
					// ViewModelProviders scopes AccountViewModel to this activity, so repeated
					// calls from the same activity reach one instance.
					ViewModelProviders.of((AppCompatActivity) arg.first).get(AccountViewModel.class).loadUserInfo();
				}
			}
			break;
			case 10005:{//账号信息或最新书币
				if ((arg.first instanceof AppCompatActivity) && (arg.second instanceof Observer)) {
					// Passing the activity as LifecycleOwner ties the observer's updates to that
					// activity's lifecycle.
					ViewModelProviders.of((AppCompatActivity) arg.first).get(AccountViewModel.class).getUserCache()
						.observe((AppCompatActivity) arg.first, (Observer) arg.second);
				}
			}
			break;
			case 10006:{//充值
				if (arg.first instanceof Activity) {
					RechargeActivity.start((Activity) arg.first);
				}
			}
			break;
			case 10007:{//进入读完页
				if (arg.first instanceof Activity) {
					ReadEndActivity.launch((Activity) arg.first, (String) arg.second);
				}
			}
			break;
			case 10008: {
				String action = "";
				String s0 = "";
				String s1 = "";
				String f0 = "";
				
				// Reads the report fields from a Map in first; action is required, while s0, s1
				// and f0 fall back to empty strings.
				if(arg.first instanceof Map){
					Map<String, String> mapTostat = (Map<String, String>) arg.first;
					
					
					if(mapTostat.get("action") instanceof String){
						action = mapTostat.get("action");
										
					}else{
						// This break leaves the whole switch, so a missing action reports nothing
						// and -2 is returned.
						break;
					}
					
					if(mapTostat.get("s0") instanceof String){
						s0 = mapTostat.get("s0");
					}
					
					if(mapTostat.get("s1") instanceof String){
						s1 = mapTostat.get("s1");
					}
					
					if(mapTostat.get("f0") instanceof String){
						f0 = mapTostat.get("f0");
					}
					
					ReportUtils.report(action, s0, s1, f0);
					
				}
				break;
			}
			default:
				break;
			}
			return -2;
		}

		/**
		 * 将参数填入请求包装器
		 * 
		 * @param arg
		 *            请求参数
		 * @param req
		 *            请求包装器
		 * @return 0
		 * 
		 */
		private int applyArgs(Chooser arg, UrlBuilder req) {
			// 包含协议参数
			if (arg.first instanceof Map) {
				// Parameters from the map go in before any URL is built, so both branches below
				// include them.
				Map<String, String> map = (Map<String, String>) arg.first;
				req.putAllParams(map);
			}
			// 协议起始编号
			if (arg.second instanceof Integer) {
				int action = (Integer) arg.second;
				String url = encodeRequest(req, action);
				// The built URL replaces the Integer in second; this write-back is how the caller
				// receives the result.
				arg.second = url;				
			}
			// 直接使用现成url
			else if (arg.second instanceof String) {				
				// A String second is used as the base URL and rebuilt with the parameters; other
				// types leave second unchanged.
				req.setUrl(arg.second.toString());			
				arg.second = req.buildUrl();					
			}

			return 0;
		}

		/**
		 * 编码请求url
		 * 
		 * @param req
		 *            请求包装器
		 * @param mCmd
		 *            协议编号
		 * @return 将组装后的url返回
		 */
		private String encodeRequest(UrlBuilder req, int mCmd) {
			return req.buildUrlWithAction(mCmd);
		}
	};
