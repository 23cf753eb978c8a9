/*
 * Lists the reading schemes saved as folders under the SettingScheme storage directory, each
 * holding a scheme.ini that loadSchemes parses line by line into a ReadingScheme. The folder array
 * and the parsed array share indexes, and SchemeAdapter draws one row per index with a preview
 * swatch, the folder name and the creation date. Tapping a row opens a dialog whose first choice
 * copies that scheme's values into the shared ReadSettings and whose other choices delete the
 * scheme's file and folder on a worker thread. Every change ends with a message to handler, which
 * reloads the folder and resets the list, and onResume does the same load each time the screen
 * returns.
 */
package com.tormelin.bookread.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.bookread.ColorPickerView;
import com.tormelin.bookread.R;
import com.tormelin.bookread.util.UiUtils;
import com.tormelin.commonlib.storage.StoragePaths;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 显示设置界面
 */
public class SettingFont extends Activity {

    /**
     * Built once in onCreate and reused as the content view on every reload.
     */
    private ListView listView = null;
    /**
     * Set to the length of schemeDirs, or 0 when the folder cannot be listed; SchemeAdapter
     * reports it as the row count.
     */
    private int schemeCount = 0;
    /**
     * Entries of the scheme folder in listing order; index i here matches index i in schemes and
     * row i in the list.
     */
    private File[] schemeDirs = null;
    /**
     * Replaced wholesale on each load, so an index captured before a reload refers to the new
     * arrays afterwards.
     */
    private ReadingScheme[] schemes = null;
    /**
     * Created in loadSchemes only after a scheme parses to its last line, and null until then;
     * because it reads schemeCount and the arrays directly, an earlier instance still shows the
     * current data.
     */
    private SchemeAdapter adapter = null;
    /**
     * Kept in a field so the dialog's own choice listener can dismiss it.
     */
    private AlertDialog optionsDialog;
    /**
     * Process-wide settings object that applying a scheme writes into.
     */
    ReadSettings settings = ReadSettings.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the view is created here; loading waits for onResume, which runs after onCreate and
        // again on each return to this screen.
        listView = new ListView(this);
    }

    private void showSchemeList() {
        // Setting the adapter again makes the list rebuild its rows from the newly loaded arrays.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        setContentView(listView);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @SensorsDataInstrumented
        public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
            // A new dialog is built per tap, and position is captured so the choice acts on the
            // tapped row; the -1 leaves no item preselected.
            optionsDialog = new AlertDialog.Builder(SettingFont.this).setTitle(R.string.save_setting_scheme)
            .setSingleChoiceItems(R.array.scheme_operation, -1, new DialogInterface.OnClickListener() {
                @SensorsDataInstrumented
                public void onClick(DialogInterface arg0, int arg1) {
                    // Choice 0 applies the scheme; any other index deletes it.
                    if (arg1 == 0) {
                        int schemeType = schemes[position].getType();
                        // The folder name doubles as the scheme name.
                        settings.setSchemeName(schemeDirs[position].getName());                  
                        settings.setBackgroundType(schemeType);
                        
                        // Image schemes set only the image and other schemes set only the color,
                        // so the other background value keeps whatever ReadSettings held before.
                        if (schemeType == ReadingScheme.getImageType()) {
                            settings.setBackgroundImage(schemes[position].getBackgroundImage());
                        } else {
                            settings.setBackgroundColor(schemes[position].getBackgroundColor());
                        }
                        settings.setFontStyleName(schemes[position].getFontStyleName(), 0);
                        settings.setTextSize(schemes[position].getTextSize(),true);
                        settings.setTextColor(schemes[position].getTextColor());
                        
                        settings.setParagraphSpacing(schemes[position].getParagraphSpacing());
                        settings.setBrightness(schemes[position].getBrightness());//设置亮度
                        settings.setVerticalMargin(schemes[position].getVerticalMargin());//上下边距
                        settings.setHorizontalMargin(schemes[position].getHorizontalMargin());//左右边距
                        settings.setLineSpacing(schemes[position].getLineSpacing());//行间距
                        
                        settings.setTitleSizeOffset(schemes[position].getTitleSizeOffset());//标题大小微调
                        settings.setTitleSpacingOffset(schemes[position].getTitleSpacingOffset());//标题上下距离微调
                        settings.setIndentOffset(schemes[position].getIndentOffset());//第一行缩进微调
                        settings.setPunctuationSqueeze(schemes[position].getPunctuationSqueeze());//标点符号挤压
                        
                        // handler rereads the folder on the main thread, where the adapter reads the
                        // schemes, and shows the refreshed list.
                        new Thread() {
                            public void run() {
                                handler.sendEmptyMessage(0);
                            };
                        }.start();
                        optionsDialog.dismiss();
                    } else {
                        new Thread() {
                            public void run() {
                                // The file goes first because File.delete removes a directory only
                                // when it is empty; a folder that still holds other files survives
                                // and reappears on the next load.
                                String settingFileName = schemeDirs[position].getAbsolutePath() + "/scheme.ini";
                                File settingFile = new File(settingFileName);
                                settingFile.delete();
                                schemeDirs[position].delete();
                                handler.sendEmptyMessage(0);
                            };
                        }.start();
                        optionsDialog.dismiss();
                    }
                    SensorsDataAutoTrackHelper.trackDialog(arg0, arg1);
                }
            }).create();
            optionsDialog.show();
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    /**
     * Applies the scheme whose index equals the clicked view's id, so that view must carry its row
     * position as its id; it writes the same values as the dialog's first choice, but from a
     * worker thread, then posts the reload.
     */
    private View.OnClickListener applyClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        public void onClick(View v) {
            final int id = v.getId();
            new Thread() {
                public void run() {
                    int schemeType = schemes[id].getType();
                    settings.setSchemeName(schemeDirs[id].getName());
                    settings.setBackgroundType(schemeType);
                    
                    if (schemeType == ReadingScheme.getImageType()) {
                        settings.setBackgroundImage(schemes[id].getBackgroundImage());
                    } else {
                        settings.setBackgroundColor(schemes[id].getBackgroundColor());
                    }
                    settings.setFontStyleName(schemes[id].getFontStyleName(),0);
                    settings.setTextSize(schemes[id].getTextSize(),true);
                    settings.setTextColor(schemes[id].getTextColor());
                    
                    settings.setParagraphSpacing(schemes[id].getParagraphSpacing());
                    settings.setBrightness(schemes[id].getBrightness());//设置亮度
                    settings.setVerticalMargin(schemes[id].getVerticalMargin());//上下边距
                    settings.setHorizontalMargin(schemes[id].getHorizontalMargin());//左右边距
                    settings.setLineSpacing(schemes[id].getLineSpacing());//行间距
                    
                    settings.setTitleSizeOffset(schemes[id].getTitleSizeOffset());//标题大小微调
                    settings.setTitleSpacingOffset(schemes[id].getTitleSpacingOffset());//标题上下距离微调
                    settings.setIndentOffset(schemes[id].getIndentOffset());//第一行缩进微调
                    settings.setPunctuationSqueeze(schemes[id].getPunctuationSqueeze());//标点符号挤压
                    
                    handler.sendEmptyMessage(0);
                };
            }.start();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Deletes the scheme whose index is the clicked view's id, in the same file-then-folder order
     * as the dialog's delete choice.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        public void onClick(View v) {
            final int id = v.getId();
            new Thread() {
                public void run() {
                    // 取得这个值对其相关文件的引用
                    String settingFileName = schemeDirs[id].getAbsolutePath() + "/scheme.ini";
                    File settingFile = new File(settingFileName);
                    settingFile.delete();// 删除配置文件
                    schemeDirs[id].delete();// 删除文件夹
                    handler.sendEmptyMessage(0);
                };
            }.start();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Any message rereads the schemes and redraws the list. The what value is not checked.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reloading before the adapter is reset keeps the row count and the arrays in step.
            loadSchemes();
            showSchemeList();
        }
    };

    class SchemeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return schemeCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // 首先得到itemView
            View itemView = null;

            // A fresh row is inflated on every call; convertView is not reused.
            itemView = View.inflate(SettingFont.this, R.layout.layout_scheme_item, null);
            itemView.setPadding(0, 6, 0, 6);
            Drawable drawable = null;
            ImageView bookImage = (ImageView) itemView.findViewById(R.id.magazinemanagerimage);

            // 根据方案类型，设置预览
            if (schemes[position].getType() == 1) {
                try {
                    drawable = Drawable.createFromStream(SettingFont.this.getAssets().open(
                            schemes[position].getBackgroundImage()), schemes[position].getBackgroundImage());
                } catch (IOException e) {
                }
                // An asset that is missing or fails to open leaves drawable null, which falls back
                // to the default cover.
                bookImage.setBackgroundDrawable(drawable != null ? drawable : getResources().getDrawable(
                        R.drawable.default_cover));
            } else {
                bookImage.setBackgroundColor(schemes[position].getBackgroundColor());
            }

            TextView name = (TextView) itemView.findViewById(R.id.magazine_name);
            name.setText(getString(R.string.label_scheme_name) + schemeDirs[position].getName());

            TextView time = (TextView) itemView.findViewById(R.id.subscribe_time);

            // The stored long creation time is formatted as year-month-day, dropping the time of
            // day.
            String timeStr = UiUtils.formatTime(schemes[position].getCreateTime(), "yyyy-MM-dd");
            time.setText(getString(R.string.label_create_time) + timeStr);

            return itemView;
        }
    }

    /**
     * Reads every entry of the scheme folder into a matching ReadingScheme. listFiles gives null
     * when the path is not a readable directory, which yields zero schemes and empty arrays.
     */
    private void loadSchemes() {
        String folderPath = StoragePaths.getFullPath("/SettingScheme/");
        schemeDirs = new File(folderPath).listFiles();

        if (schemeDirs != null) {
            schemeCount = schemeDirs.length;
        } else {
            schemeCount = 0;
        }

        schemes = new ReadingScheme[schemeCount];

        for (int i = 0; i < schemeCount; i++) {
            schemes[i] = new ReadingScheme();
            // 取得这个值对其相关文件的引用
            String settingFileName = schemeDirs[i].getAbsolutePath() + "/scheme.ini";
            // 读取配置文件中的信息
            RandomAccessFile reader = null;
            try {
                // RandomAccessFile.readLine turns each byte into one char, so stored values read
                // correctly only as single-byte text. Lines are read in one fixed order, and the
                // field each line feeds depends only on its position, not on its key.
                reader = new RandomAccessFile(new File(settingFileName), "rw");
                // Each fixed substring start skips that line's key and '=' by length. A line
                // shorter than the start throws, and so does a null line at end of file; either
                // ends this scheme's parsing in the catch.
                String dataStr = reader.readLine().substring(15);
                int type = Integer.parseInt(dataStr);

                schemes[i].setType(type);

                // The second line's meaning depends on the type just read: an image path for type
                // 1, a color integer otherwise.
                if (schemes[i].getType() == 1) {
                    dataStr = reader.readLine().substring(20);
                    schemes[i].setBackgroundImage(dataStr);
                } else {
                    dataStr = reader.readLine().substring(16);
                    schemes[i].setBackgroundColor(Integer.parseInt(dataStr));
                }

                dataStr = reader.readLine().substring(10);
                schemes[i].setTextColor(Integer.parseInt(dataStr));

                dataStr = reader.readLine().substring(9);
                schemes[i].setTextSize(Integer.parseInt(dataStr));

                dataStr = reader.readLine().substring(11);
                schemes[i].setBrightness(Integer.parseInt(dataStr));

                dataStr = reader.readLine().substring(9);
                schemes[i].setVerticalMargin(Integer.parseInt(dataStr));

                dataStr = reader.readLine().substring(9);
                schemes[i].setHorizontalMargin(Integer.parseInt(dataStr));

                dataStr = reader.readLine().substring(9);
                // The literal text null stores no style; any other text is kept as the style
                // value.
                if (!dataStr.equals("null")) {
                    schemes[i].setBoldStyle(dataStr);
                } else {
                    schemes[i].setBoldStyle(null);
                }

                dataStr = reader.readLine().substring(14);
                if (!dataStr.equals("null")) {
                    schemes[i].setUnderlineStyle(dataStr);
                } else {
                    schemes[i].setUnderlineStyle(null);
                }

                dataStr = reader.readLine().substring(11);
                if (!dataStr.equals("null")) {
                    schemes[i].setItalicStyle(dataStr);
                } else {
                    schemes[i].setItalicStyle(null);
                }

                dataStr = reader.readLine().substring(11);
                schemes[i].setCreateTime(Long.parseLong(dataStr));

                /** fontStyleName **/
                try {
                    dataStr = reader.readLine();
                    if(dataStr != null) {
                        String fontStyleName = dataStr.substring("fontStyleName=".length());
                        schemes[i].setFontStyleName(fontStyleName);
                    }
                } catch (Exception e) {
                    // 读取失败时忽略字体样式
                }

                /** 背景图偏移 **/
                dataStr = reader.readLine();
                // An empty, missing or null line becomes ColorPickerView.UNSET_STRING, which is
                // then passed to Float.parseFloat like any stored value.
                String borderLeftTopXStr = !TextUtils.isEmpty(dataStr) && !"null".equalsIgnoreCase(dataStr)  ? dataStr.substring(7) : ColorPickerView.UNSET_STRING;
                
                dataStr = reader.readLine();
                String borderLeftTopYStr = !TextUtils.isEmpty(dataStr) && !"null".equalsIgnoreCase(dataStr)  ? dataStr.substring(7) : ColorPickerView.UNSET_STRING;
                
                dataStr = reader.readLine();
                String borderRightBottomXStr =!TextUtils.isEmpty(dataStr) && !"null".equalsIgnoreCase(dataStr)  ? dataStr.substring(13) : ColorPickerView.UNSET_STRING;
                
                dataStr = reader.readLine();
                String borderRightBottomYStr = !TextUtils.isEmpty(dataStr) && !"null".equalsIgnoreCase(dataStr)  ? dataStr.substring(13) : ColorPickerView.UNSET_STRING;
                
                // Index 0 holds the left-top corner and index 1 the right-bottom corner.
                PointF bitmapOffsets[] = new PointF[2];
                bitmapOffsets[0] = new PointF(Float.parseFloat(borderLeftTopXStr), Float.parseFloat(borderLeftTopYStr));
                bitmapOffsets[1] = new PointF(Float.parseFloat(borderRightBottomXStr), Float.parseFloat(borderRightBottomYStr));
                schemes[i].setBitmapOffsets(bitmapOffsets);
                
                /** 背景图缩放 **/
                dataStr = reader.readLine();
                String bitmapScaleStartRadioStr = !TextUtils.isEmpty(dataStr) && !"null".equalsIgnoreCase(dataStr) ? dataStr.substring(12) : ColorPickerView.UNSET_STRING;
                
                dataStr = reader.readLine();
                String bitmapScaleEndRadioStr = !TextUtils.isEmpty(dataStr) && !"null".equalsIgnoreCase(dataStr)  ? dataStr.substring(18) : ColorPickerView.UNSET_STRING;
                
                float bitmapScaleZoomRadios[] = new float[2];
                bitmapScaleZoomRadios[0] = Float.parseFloat(bitmapScaleStartRadioStr);
                bitmapScaleZoomRadios[1] = Float.parseFloat(bitmapScaleEndRadioStr); 
                schemes[i].setBitmapScaleRatios(bitmapScaleZoomRadios);
                
                /** 阴影颜色 **/
                dataStr = reader.readLine();
                // These lines split on the first '=' instead of a fixed length. A line with no '='
                // gives indexOf -1, so substring(0) keeps the whole line and parseInt usually
                // fails into the catch. A missing line throws a NullPointerException here, so a
                // file that ends after the scale lines stops loading at the shadow color.
                dataStr = dataStr.substring(dataStr.indexOf("=") + 1);
                schemes[i].setShadowColor(Integer.parseInt(dataStr));
             
                /** 图片来源 **/
                dataStr = reader.readLine();
                dataStr = dataStr.substring(dataStr.indexOf("=") + 1);
                schemes[i].setImageSource(Integer.parseInt(dataStr)); 
                
                /** 标题微调, 大小 **/
                dataStr = reader.readLine();
                dataStr = dataStr.substring(dataStr.indexOf("=")+1);
                schemes[i].setTitleSizeOffset(Integer.parseInt(dataStr)); 
                
                /** 标题微调, 上下距离 **/
                dataStr = reader.readLine();
                dataStr = dataStr.substring(dataStr.indexOf("=")+1);
                schemes[i].setTitleSpacingOffset(Integer.parseInt(dataStr)); 
                
                // Reached only when every line parsed; the adapter is then created anew.
                adapter = new SchemeAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closed whether parsing succeeded or not; a failure to close is only logged.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up schemes added or removed while this screen was away.
        loadSchemes();
        showSchemeList();
    }
}
