/*
 * Hooks view inflation to build skinnable views: onCreateView collects skin attributes from a
 * tag's reference-valued attributes, and from its style through collectStyleAttrs, creates the
 * view itself only when at least one was found, then applies each SkinAttr to it. Returning null
 * leaves creation to the LayoutInflater's normal path, which happens when skinning is off, memory
 * is short on first use, no attribute qualified or creation failed. FontSkinManager supplies both
 * the skin state and the typeface set on text views.
 */
package com.netease.mobile.link;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SkinInflaterFactory implements LayoutInflater.Factory {

   /**
    * Reads nine framework attributes from the given style and adds a SkinAttr for each one that
    * resolves to a non-zero resource id; a styleId of 0 adds nothing.
    */
   public final void collectStyleAttrs(Context context, List<SkinAttr> attrs, int styleId) {
      if(styleId != 0) {
         SkinInflaterFactory.AttrPair[] pairs = new SkinInflaterFactory.AttrPair[]{this.new AttrPair(android.R.attr.textColor, "textColor"), this.new AttrPair(android.R.attr.background, "background"), this.new AttrPair(android.R.attr.src, "src"), this.new AttrPair(android.R.attr.divider, "divider"), this.new AttrPair(android.R.attr.textColorHint, "textColorHint"), this.new AttrPair(android.R.attr.textColorLink, "textColorLink"), this.new AttrPair(android.R.attr.popupBackground, "popupBackground"), this.new AttrPair(android.R.attr.textCursorDrawable, "textCursorDrawable"), this.new AttrPair(android.R.attr.textSize, "textSize")};
         int count = pairs.length;

         for(int index = 0; index < count; ++index) {
            SkinInflaterFactory.AttrPair pair = pairs[index];
            TypedArray array = context.obtainStyledAttributes(styleId, new int[]{pair.attrId});
            if(array.getIndexCount() > 0) {
               int resourceId = array.getResourceId(0, 0);
               if(resourceId != 0) {
                  String attrName = pair.attrName;

                  SkinAttr attr;
                  try {
                     // Entry and type names come from the app's resource tables; a parse or lookup
                     // failure is swallowed and that attribute is simply not added.
                     attr = SkinAttrFactory.create(attrName, resourceId, context.getResources().getResourceEntryName(resourceId), context.getResources().getResourceTypeName(resourceId));
                  } catch (NumberFormatException e) {
                     attr = null;
                  } catch (Resources.NotFoundException e) {
                     attr = null;
                  }

                  if(attr != null) {
                     attrs.add(attr);
                  }
               }
            }
         }
      }

   }

   @Override
   public final View onCreateView(String name, Context context, AttributeSet attrs) {
      View view = null;
      // Skinning runs only when a skin name is set, is not "default" after trimming and
      // FontSkinManager reports its font ready; otherwise view stays null.
      if(!TextUtils.isEmpty(LinkSettings.skinName) && !"default".equals(LinkSettings.skinName.trim()) && FontSkinManager.getInstance().isFontReady()) {
         // The flag is read before it is set, so the memory check below can only trigger on the
         // first qualifying call; later calls skin normally even when memory is low.
         boolean initialized = FontSkinManager.getInstance().initialized;
         FontSkinManager.getInstance().initialized = true;
         if(!initialized && UiUtils.isMemoryTrimmed(1)) {
            // memory is low: reset the font state instead of skinning the view
            FontSkinManager.getInstance().fontState = new FontSkinManager.FontState();
         } else {
            ArrayList<SkinAttr> list = new ArrayList<>();

            for(int index = 0; index < attrs.getAttributeCount(); ++index) {
               String attrName = attrs.getAttributeName(index);
               String attrValue = attrs.getAttributeValue(index);
               // Only values starting with "@" qualify; the first eight names are compared after
               // trimming, the rest exactly as given.
               if(("background".equals(attrName.trim())
                       || "src".equals(attrName.trim())
                       || "popupBackground".equals(attrName.trim())
                       || "drawableTop".equals(attrName.trim())
                       || "drawableLeft".equals(attrName.trim())
                       || "drawableRight".equals(attrName.trim())
                       || "drawableBottom".equals(attrName.trim())
                       || "style".equals(attrName.trim())
                       || "textColor".equals(attrName)
                       || "textColorHint".equals(attrName)
                       || "textColorLink".equals(attrName)
                       || "divider".equals(attrName)
                       || "textSize".equals(attrName)
                       || "text".equals(attrName)
                       || "textCursorDrawable".equals(attrName))
                       && attrValue.startsWith("@")) {
                  try {
                     if(TextUtils.equals(attrName, "style")) {
                        // For style the value itself is not parsed; the style resource comes from
                        // getStyleAttribute and its attributes are added through
                        // collectStyleAttrs.
                        this.collectStyleAttrs(context, list, attrs.getStyleAttribute());
                     } else {

                        try {
                           attrValue = attrValue.substring(1);
                        } catch (StringIndexOutOfBoundsException e) {
                           ;
                        }

                        // The rest after "@" must be a decimal resource id, e.g. "@2131099650"
                        // gives 2131099650; a non-numeric value throws NumberFormatException,
                        // caught below, so that attribute is skipped.
                        int resourceId = Integer.parseInt(attrValue);

                        SkinAttr attr;
                        try {
                           attr = SkinAttrFactory.create(attrName, resourceId, context.getResources().getResourceEntryName(resourceId), context.getResources().getResourceTypeName(resourceId));
                        } catch (NumberFormatException e) {
                           attr = null;
                        } catch (Resources.NotFoundException e) {
                           attr = null;
                        }

                        if(attr != null) {
                           list.add(attr);
                        }
                     }
                  } catch (NumberFormatException e) {
                     ;
                  } catch (Resources.NotFoundException e) {
                     ;
                  }
               }
            }

            if(!list.isEmpty()) {
               new ArrayList<>();
               if(!list.isEmpty()) {
                  try {
                     // A name without a dot (46 is the char code of '.') is a framework class:
                     // only "View" is tried in android.view., then android.widget. and
                     // android.webkit. while view is still null; a dotted name is used as the full
                     // class name.
                     if(-1 == name.indexOf(46)) {
                        if("View".equals(name)) {
                           view = LayoutInflater.from(context).createView(name, "android.view.", attrs);
                        }

                        if(view == null) {
                           view = LayoutInflater.from(context).createView(name, "android.widget.", attrs);
                        }

                        if(view == null) {
                           view = LayoutInflater.from(context).createView(name, "android.webkit.", attrs);
                        }
                     } else {
                        view = LayoutInflater.from(context).createView(name, null, attrs);
                     }
                  } catch (Exception e) {
                     Logger2.printException(e);
                     view = null;
                  }

                  // Text views receive the typeface of the current font state, when one is loaded,
                  // before the skin attributes run.
                  if(view != null && view instanceof TextView) {
                     FontSkinManager.FontState fontState = FontSkinManager.getInstance().fontState;
                     if((fontState != null ? fontState.typeface : null) != null) {
                        FontSkinManager.FontState currentState = FontSkinManager.getInstance().fontState;
                        ((TextView)view).setTypeface(currentState != null ? currentState.typeface : null);
                     }
                  }

                  Iterator<SkinAttr> iterator = list.iterator();
                  // Attributes are applied in the order collected, so a later entry for the same
                  // property overrides an earlier one.
                  while(iterator.hasNext()) {
                     SkinAttr attr = iterator.next();
                     attr.apply(view);
                  }
               }
            }
         }
      }

      return view;
   }

   /**
    * Pairs a framework attribute id with the skin attribute name used for it when a style is
    * scanned.
    */
   public final class AttrPair {

      public int attrId;
      public String attrName;

      public AttrPair(int attrId, String attrName) {
         this.attrId = attrId;
         this.attrName = attrName;
      }
   }
}
