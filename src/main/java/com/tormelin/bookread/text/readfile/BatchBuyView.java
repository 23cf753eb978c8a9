/*
 * Drives the batch-purchase panel in the reader: a grid of purchase options plus a check box for
 * the whole-book purchase hint. Tapping a grid option calls requestBatchBuy, which asks the server
 * to price the choice and shows a confirm dialog. Confirming calls downloadBatch, which fetches
 * the bought chapters' download list and runs one DownloadTask. Once the first chapter's file
 * shows up in the cache, a message with what 3103 goes to the PayInfoView, preview files are
 * cleared and loading is dismissed. Requests read the book and chapter from payView.bookInfo, so
 * bindItems and a set bookInfo must come before taps.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.beandata.base.BaseData;
import com.tormelin.content.response.MultiBuyCheckResponse;
import com.tormelin.content.response.MultiBuyResponse.MultiBuyItem;
import com.tormelin.content.response.MultiBuyResponse;
import com.tormelin.bookread.R;
import com.tormelin.bookread.ReaderActivity;
import com.tormelin.bookread.buy.ChapterBuyViewModel;
import com.tormelin.bookread.cache.AppUtils;
import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.PreviewFileHelper;
import com.tormelin.bookread.text.TextViewerReceiver;
import com.tormelin.common.BuyHintStore;
import com.tormelin.common.DownloadTask;
import com.tormelin.commonlib.adapter.ViewHolderListAdapter.ItemHolder;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.common.AppConfig;
import com.tormelin.commonlib.common.BaseActivity;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.commonlib.common.ToastUtils;
import com.tormelin.commonlib.commonInterface.Chooser;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.commonlib.d.TwoButtonDialog;
import com.tormelin.commonlib.net.DataCallback;
import com.tormelin.commonlib.net.TypedDataParser;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.commonlib.net.executor.NetExecutors;
import com.tormelin.commonlib.net.response.MulityWMLInfo;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.commonlib.view.ExpandableHeightGridView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 批量购买面板
 */
public class BatchBuyView {

	private View rootView;

	ExpandableHeightGridView batchGrid;

	TextView saleText;

	TextView checkHintText;

	ImageView checkBox;

	/**
	 * Holds the options given to bindItems plus the appended remaining-chapters entry; each grid
	 * cell's tag is an ItemHolder whose data is a MulityWMLInfo.
	 */
	WmlInfoAdapter adapter;
	
	private PayInfoView payView;
	
	private Context context;
	
	/**
	 * The confirm dialog currently shown, if any; a new price check dismisses the previous one
	 * before replacing it, so at most one is open from this panel.
	 */
	TwoButtonDialog dialog = null;

	public BatchBuyView(Context context, View rootView, PayInfoView payView) {

		this.context = context;
		
		this.rootView = rootView;

		this.batchGrid = (ExpandableHeightGridView) rootView.findViewById(R.id.batch_grid);
		saleText = (TextView) rootView.findViewById(R.id.msg_chapter_sale);
		checkHintText = (TextView) rootView.findViewById(R.id.mulity_check_hint);
		checkBox = (ImageView) rootView.findViewById(R.id.img_mulity_check_hint);

		this.adapter = new WmlInfoAdapter(context);
		this.payView = payView;
		
		//不整行不滚到
		batchGrid.setExpanded(true);
		batchGrid.setTouchable(false);
		
		// The column count comes from an integer resource, so it can differ by device
		// configuration.
		batchGrid.setNumColumns(context.getResources().getInteger(R.integer.batch_pay_grid_col_num));

		batchGrid.setAdapter(adapter);
		
		adapter.setItemClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// When matchesMask on the view's hash code is false, the click is only recorded by
				// the analytics helper and no purchase is started; trackViewOnClick runs on both
				// paths.
				if (!AppMetaUtils.matchesMask(v.hashCode(), 1000)) {
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				// The cell's tag holds the ItemHolder; its data is the option whose value becomes
				// typevalue in the price check.
				MulityWMLInfo item = (MulityWMLInfo) ((ItemHolder) v
						.getTag()).getData();
				requestBatchBuy(item.value);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// The selection flips first, so the state sent is the new one (1 selected, 0 not);
				// the server call is skipped when no book is bound, but the page is still
				// repainted.
				checkBox.setSelected(!checkBox.isSelected());

				if (BatchBuyView.this.payView.bookInfo != null) {
					updateCheckState(BatchBuyView.this.payView.bookInfo.bookId, checkBox.isSelected() ? 1 : 0);
				}
				
				TextViewerReceiver.sendInvalidate();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

	}

	/**
	 * Sends the whole-book purchase hint state for a book (action 7001, ActType 19); only a
	 * success status passes the same state to payView.updateStatus, and errors are ignored,
	 * leaving payView unchanged.
	 */
	public void updateCheckState(String bookId, final int state) {
		// 更改整本购买提示状态
		UrlBuilder urlBuilder = new UrlBuilder();
		urlBuilder.putParam("ID", bookId);
		urlBuilder.putParam("ActType", 19);
		urlBuilder.putParam("StateType", state);

		String url = urlBuilder.buildUrlWithAction(7001);

		DataPuller.getInstance().pullData(url,new DataCallback<Object>() {
					@Override
					public void onError(String message, int resultCode) {
					}

					@Override
					public void onData(String arg0, BaseData<Object> arg1) {
						if (arg1 != null && arg1.StatusCode == BaseData.SUCCESS_CODE) {
							payView.updateStatus(state);
						}
					}
				}, new TypedDataParser(Object.class));
	}

	/**
	 * Asks the server (action 20004) what buying the option given by value costs from the current
	 * chapter on; value "-1" is the remaining-chapters entry added by bindItems. Loading shows
	 * until the reply or error arrives.
	 */
	public void requestBatchBuy(String value){
		
		UrlBuilder builder = new UrlBuilder();
		builder.putParam("BookId", payView.bookInfo.bookId);
		builder.putParam("ChapterId", payView.bookInfo.getChapterId());
		builder.putParam("typevalue", value);
		final String url1 = builder.buildUrlWithAction(20004);
		
		if (context instanceof BaseActivity) {
			((BaseActivity) context).showLoadingIfNeeded();
		}

		DataPuller.getInstance().pullData(url1, new DataCallback<MultiBuyCheckResponse>() {
			@Override
			public void onError(String message, int resultCode) {
				if (context instanceof BaseActivity) {
					((BaseActivity) context).dismissLoading();
				}
			}

			@Override
			public void onData(String url, BaseData<MultiBuyCheckResponse> result) {
				if (context instanceof BaseActivity) {
					((BaseActivity) context).dismissLoading();
				}

				if (result != null && result.StatusCode == BaseData.SUCCESS_CODE && result.get() != null) {
					final MultiBuyCheckResponse.CheckMsg checkMsg = result.get().item;

					// Only a reply that carries a check message opens a dialog; a success without
					// one just ends the loading state.
					if (checkMsg != null) {
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}

						dialog = new TwoButtonDialog(context, "", checkMsg.message, ResourceUtils.getString(R.string.cancel), ResourceUtils.getString(R.string.comfirm), true);
						dialog.setListener(new TwoButtonDialog.OnTwoButtonListener() {
							@Override
							public void onButton2Click(boolean bool) {
								// The confirm button builds the download request from the check
								// message's href, records the unlock when payView is present, then
								// starts downloadBatch.
								UrlBuilder builder = new UrlBuilder();
								builder.setUrl(checkMsg.href);
								String realUrl = builder.buildUrl();
								if (payView != null) {
									payView.recordUnlockIfChecked();
								}
								downloadBatch(realUrl);

							}

							@Override
							public void onButton1Click() {
							}
						});
						dialog.show();
						dialog.hideTip();

					}
				}
			}

		}, new TypedDataParser(MultiBuyCheckResponse.class));
	}

	/**
	 * Requests the purchased chapters' download list from url and queues each chapter as an item
	 * of one DownloadTask run on the network executor. Status 10011 instead shows the server's
	 * description as a toast and calls common interface 1 with id 10006 on this context.
	 */
	public void downloadBatch(String url){
		
		if (context instanceof BaseActivity) {
			((BaseActivity) context).showLoadingIfNeeded();
		}
		DataPuller.getInstance().pullData(url, new DataCallback<MultiBuyResponse>() {
			@Override
			public void onError(String message, int resultCode) {
			}

			@Override
			public void onData(String url, final BaseData<MultiBuyResponse> result) {
				if (result.StatusCode == BaseData.SUCCESS_CODE) {
					DownloadTask task = new DownloadTask();
					List<Map<String, String>> items = new ArrayList<Map<String, String>>();
					// Only the first entry of ResponseObject is used; an empty items list starts
					// no download.
					MultiBuyResponse data = result.ResponseObject.get(0);
					if (data.items.size() > 0) {

						// Each chapter is saved as /download/<book id>/<chapter name>.zip, with
						// illegal file characters stripped from both the id and the name.
						String bookPath =  "/download/"
								+ AppUtils.stripIllegalFileChars(payView.bookInfo.bookId);
						// Only the first chapter's path is watched; once it turns up in the cache
						// (its text is unzipped under the item's own name), the reader can reload.
						final String firstPath = bookPath + "/" + result.ResponseObject.get(0).items.get(0).name + ".zip";

						for (MultiBuyItem bookInfo : data.items) {
							Map<String, String> item = new HashMap<String, String>();
							String filePath = bookPath + "/" + AppUtils.stripIllegalFileChars(bookInfo.name) + ".zip";
							item.put(DownloadTask.URL_KEY, bookInfo.downloadUrl);
							item.put(DownloadTask.FILE_PATH_KEY, filePath);
							item.put(DownloadTask.NAME_KEY, bookInfo.name);
							items.add(item);
						}
						task.addItems(items);

						task.setProgressListener(new DownloadTask.ProgressCallback() {
							// handled makes the reload run once, though onProgress keeps firing as
							// later chapters download.
							boolean handled = false;

							@Override
							public void onProgress(float progress) {
								// 文件解压成功后
								if (!handled) {
									if (!TextUtils.isEmpty(BuyHintStore.findCachedFile(firstPath))) {
										handled = true;

										// Message 3103 carrying the current chapter id is handed
										// to payView.
										android.os.Message msg = android.os.Message.obtain();
										msg.what = 3103;
										msg.obj = payView.bookInfo.getChapterId();

										payView.dispatchMessage(msg);

										// 清除预览文件
										if (context instanceof ReaderActivity) {
											// Inside the reader, only this book's chapter
											// directory is cleared when the view model knows a
											// book name; otherwise the whole preview directory is
											// cleared.
											String bookName = ((ReaderActivity) context).getViewModel(ChapterBuyViewModel.class).getBookName();

											if (TextUtils.isEmpty(bookName)) {
												PreviewFileHelper.clearPreviewDir();
											} else {
												PreviewFileHelper.clearChapterDir(bookName);
											}
										} else {
											PreviewFileHelper.clearPreviewDir();
										}

										if (context instanceof BaseActivity) {
											((BaseActivity) context).dismissLoading();
										}
									}
								}
							}
						});
						task.executeOnExecutor(NetExecutors.getExecutor());
					}
				} else if (result.StatusCode == 10011) {
					ToastUtils.showLongText(result.Description);
					Chooser chooser = new Chooser();
					chooser.context = context;
					CommonInterfaceManager.INSTANCE.CommonInterfaceID(
							1,
							10006,
							chooser);
				}
			}

		}, new TypedDataParser(MultiBuyResponse.class));
	}

	/**
	 * Shows the given options plus a final entry for all remaining chapters (value -1), extending
	 * a copy so the caller's list is untouched. pay 1 selects the check box, pay 2 hides it, any
	 * other value shows it unselected; e.g. pay 0 shows it unchecked.
	 */
	public void bindItems(List<MulityWMLInfo> listMulity, int pay){

		List<MulityWMLInfo> allItems = new ArrayList<MulityWMLInfo>(listMulity);
		MulityWMLInfo info = new MulityWMLInfo();
		info.name = ResourceUtils.getString(R.string.download_remain_all_chapter);
		info.href = AppConfig.hostUrl + "?actionid=20004&typevalue=-1";
		info.value = "-1";

		allItems.add(info);
		adapter.setItems(allItems);
		checkBox.setSelected(pay == 1);
		
		if(pay == 2){
			checkBox.setVisibility(View.GONE);
		} else{
			checkBox.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Re-applies the reader text color: each grid cell refreshes through its ItemHolder, and both
	 * labels and the tinted check box take that color at 70% opacity.
	 */
	public void refreshTheme(){
		for(int i = 0; i < batchGrid.getChildCount(); i++){
			((ItemHolder) batchGrid.getChildAt(i).getTag()).refresh();
		}

		int color = ReadSettings.getInstance().getTextColor();
		saleText.setTextColor(color);
		saleText.setAlpha(0.7F);
		checkHintText.setTextColor(color);
		checkHintText.setAlpha(0.7F);
		checkBox.setImageDrawable(ResourceUtils.getTintedDrawable(color, R.drawable.pay_view_checkbox_selector));
		checkBox.setAlpha(0.7F);
	}
	
	/**
	 * Returns the grid cells in order with the check box in the last slot, so the length is child
	 * count plus one; with three cells, index 3 is the check box.
	 */
	public View[] getAllViews(){
		View[] result = new View[batchGrid.getChildCount() + 1];
		result[result.length - 1] = checkBox;
		for(int i = 0; i < batchGrid.getChildCount(); i++){
			result[i] = batchGrid.getChildAt(i);
		}
		return result;
	}
	
	/**
	 * GONE rather than INVISIBLE, so a hidden panel takes no layout space.
	 */
	public void setPanelVisible(boolean value) {
		rootView.setVisibility(value ? View.VISIBLE : View.GONE);
	}
}
