/*
 * Reads the bundled layout_config XML resource with a pull parser and builds a LayoutConfig for
 * the bottom and left menus. pullXML walks the events once and tracks nesting with boolean flags
 * that are set at start tags and cleared at end tags. For each text event it routes the text by
 * the most recently opened tag: bottomMenu entries, bottomConfig fields and items, or leftConfig
 * fields and items. Section-level values go to the config object, and item-level values go to the
 * last LayoutItem appended, through pullBottomItem or pullLeftItem. Any parse or read error makes
 * the whole result null.
 */
package com.telvolio.webapp.uiconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.telvolio.kisxmyb.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 就是一个解析layout_config.xml工具类
 */
public class UiUtils {
    /**
     * Returns null on XmlPullParserException or IOException, so callers must handle null;
     * otherwise it returns a config holding whatever tags were found.
     */
    public static LayoutConfig pullXML(Context context){
        LayoutConfig layoutConfig = new LayoutConfig();
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(R.xml.layout_config);
            int type = parser.getEventType();
            // Flags mark which sections and items the parser is currently inside; text is routed
            // by these flags, not by the full element path.
            boolean bottomItemFlag = false;
            boolean bottomConfigFlag = false;
            boolean leftConfigFlag = false;
            boolean leftItemFlag = false;
            boolean bottomMenuFlag = false;
            // Not cleared at END_TAG, so any text event is attributed to the most recently opened
            // element.
            String startTagName = null;
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        startTagName = parser.getName();
                        if("bottomConfig".equals(startTagName))
                            bottomConfigFlag = true;
                        // A bottomItem counts only inside bottomConfig; each one appends a new
                        // LayoutItem that later text fills in.
                        if("bottomItem".equals(startTagName) && bottomConfigFlag){
                            layoutConfig.getBottomConfig().getItems().add(new LayoutItem());
                            bottomItemFlag = true;
                        }
                        // A bottomMenu inside a bottomItem is one entry of that tab's sub-menu.
                        if("bottomMenu".equals(startTagName) && bottomItemFlag){
                            // The new sub-menu entry is appended to the last bottom item, the one
                            // currently open.
                            layoutConfig.getBottomConfig().getItems().get(layoutConfig.getBottomConfig().getItems().size() - 1).getBottomMenu().add(new LayoutItem());
                            bottomMenuFlag = true;
                        }
                        if("leftConfig".equals(startTagName))
                            leftConfigFlag = true;
                        // A leftItem is appended even outside leftConfig, but its values are
                        // filled only while leftConfigFlag is set.
                        if("leftItem".equals(startTagName)){
                            layoutConfig.getLeftConfig().getItems().add(new LayoutItem());
                            leftItemFlag = true;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTagName = parser.getName();
                        if("bottomConfig".equals(endTagName))
                            bottomConfigFlag = false;
                        if("bottomItem".equals(endTagName))
                            bottomItemFlag = false;
                        if("bottomMenu".equals(endTagName))
                            bottomMenuFlag = false;
                        if("leftConfig".equals(endTagName))
                            leftConfigFlag = false;
                        if("leftItem".equals(endTagName))
                            leftItemFlag = false;
                        break;
                    case XmlPullParser.TEXT:
                        String text = parser.getText();
                        // Sub-menu text wins over item text; the else keeps it from also being
                        // written to the enclosing bottom item.
                        if(bottomMenuFlag) {
                            LayoutItem item = layoutConfig.getBottomConfig().getItems().get(layoutConfig.getBottomConfig().getItems().size() - 1);
                            pullBottomItem(startTagName,text,item.getBottomMenu().get(item.getBottomMenu().size() - 1));
                        } else if(bottomConfigFlag)
                            setBottomValue(layoutConfig,bottomItemFlag,bottomConfigFlag,startTagName,text);
                        // Left-menu text is handled independently of the bottom branch above.
                        if(leftConfigFlag)
                            setLeftValue(layoutConfig,leftItemFlag,leftConfigFlag,startTagName,text);
                        break;
                }
                type = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            layoutConfig = null;
        } catch (IOException e) {
            e.printStackTrace();
            layoutConfig = null;
        } finally {
            if (parser != null) parser.close();
        }
        return layoutConfig;
    }

    /**
     * Section fields are set only outside an item. For example, <viewHeight>48</viewHeight>
     * directly under bottomConfig sets the config height, while text inside a bottomItem goes to
     * that item instead.
     */
    private static void setBottomValue(LayoutConfig layoutConfig,boolean bottomItemFlag ,boolean bottomConfigFlag, String startTagName,String text){
        if(!TextUtils.isEmpty(text) && bottomConfigFlag && !bottomItemFlag){
            if("textNormalColor".equals(startTagName))
                layoutConfig.getBottomConfig().setTextNormalColor(text);
            else if("textPressColor".equals(startTagName))
                layoutConfig.getBottomConfig().setTextPressColor(text);
            else if("itemNormalColor".equals(startTagName))
                layoutConfig.getBottomConfig().setItemNormalColor(text);
            else if("itemPressColor".equals(startTagName))
                layoutConfig.getBottomConfig().setItemPressColor(text);
            else if("itemTextSize".equals(startTagName))
                layoutConfig.getBottomConfig().setItemTextSize(text);
            else if("viewHeight".equals(startTagName))
                layoutConfig.getBottomConfig().setViewHeight(text);
            else if("defIndex".equals(startTagName))
                try {
                    // A non-numeric defIndex is printed and skipped, leaving the index the config
                    // already had.
                    int index = Integer.parseInt(text);
                    layoutConfig.getBottomConfig().setDefIndex(index);
                }catch (NumberFormatException e){e.printStackTrace();}

        }

        // Item tags are applied to the last appended bottom item, which is the item currently
        // open.
        if(bottomItemFlag)
            pullBottomItem(startTagName,text,layoutConfig.getBottomConfig().getItems().get(layoutConfig.getBottomConfig().getItems().size() - 1));
    }

    /**
     * Mirrors setBottomValue for the left menu, except that textLocation is stored on the current
     * item even inside a leftItem.
     */
    private static void setLeftValue(LayoutConfig layoutConfig,boolean leftItemFlag,boolean leftConfigFlag, String startTagName,String text){
        // Section-level fields apply only outside a leftItem; textLocation is the item's own.
        if(!TextUtils.isEmpty(text) && leftConfigFlag && (!leftItemFlag || "textLocation".equals(startTagName))) {
            if ("textNormalColor".equals(startTagName)){
                if(TextUtils.isEmpty(text))
                    text = "#ffffff";
                layoutConfig.getLeftConfig().setTextNormalColor(text);

            }else if ("textPressColor".equals(startTagName)){
                if(TextUtils.isEmpty(text))
                    text = "#ffffff";
                layoutConfig.getLeftConfig().setTextPressColor(text);
            }else if ("itemNormalColor".equals(startTagName))
                layoutConfig.getLeftConfig().setItemNormalColor(text);
            else if ("itemPressColor".equals(startTagName))
                layoutConfig.getLeftConfig().setItemPressColor(text);
            else if ("divider".equals(startTagName))
                layoutConfig.getLeftConfig().setDivider(text);
            else if ("rightIcon".equals(startTagName))
                layoutConfig.getLeftConfig().setRightIcon(text);
            else if ("textSize".equals(startTagName)){
                if(TextUtils.isEmpty(text))
                    text = "14";
                layoutConfig.getLeftConfig().setTextSize(text);
            }else if ("textLocation".equals(startTagName)) {
                if(TextUtils.isEmpty(text))
                    text = "left";
                // textLocation is written to the last appended left item, the one whose text is
                // being read.
                layoutConfig.getLeftConfig().getItems().get(layoutConfig.getLeftConfig().getItems().size() - 1).setTextLocation(text);
            }
        }
        // Every tag inside a leftItem is also passed to pullLeftItem, which ignores textLocation
        // because it has no case for it.
        if(leftItemFlag)
            pullLeftItem(startTagName,text,layoutConfig.getLeftConfig().getItems().get(layoutConfig.getLeftConfig().getItems().size() - 1));
    }

    /**
     * Maps one tag's text onto a bottom item and ignores unknown tags. A non-numeric style throws
     * NumberFormatException, which pullXML does not catch.
     */
    private static void pullBottomItem(String startTagName,String text,LayoutItem item){
        if ("style".equals(startTagName)) {
            int style = Integer.parseInt(text);
            item.setStyle(style);
        } else if ("name".equals(startTagName)) {
            item.setName(text);
        } else if ("iconNormal".equals(startTagName)) {
            item.setIconNormal(text);
        } else if ("iconPress".equals(startTagName)) {
            item.setIconPress(text);
        } else if ("url".equals(startTagName)) {
            item.setUrl(text);
        } else if ("title".equals(startTagName)) {
            item.setTitle(text);
        } else if ("btnFunction".equals(startTagName)) {
            item.setBtnFunction(text);
        }
    }
    /**
     * Like pullBottomItem, but it also accepts functionFlag, divider, rightIcon and textSize, and
     * it has no btnFunction case.
     */
    private static void pullLeftItem(String startTagName,String text,LayoutItem item){
        if ("style".equals(startTagName)) {
            int style = Integer.parseInt(text);
            item.setStyle(style);
        } else if ("name".equals(startTagName)) {
            item.setName(text);
        } else if ("iconNormal".equals(startTagName)) {
            item.setIconNormal(text);
        } else if ("iconPress".equals(startTagName)) {
            item.setIconPress(text);
        } else if ("url".equals(startTagName)) {
            item.setUrl(text);
        } else if ("title".equals(startTagName)) {
            item.setTitle(text);
        } else if ("functionFlag".equals(startTagName)) {
            item.setFunctionFlag(text);
        } else if ("divider".equals(startTagName)) {
            item.setDivider(text);
        } else if ("rightIcon".equals(startTagName)) {
            item.setRightIcon(text);
        } else if ("textSize".equals(startTagName)) {
            item.setTextSize(text);
        }
    }
}
