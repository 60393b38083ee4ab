package com.yahoo.mobile.client.share.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.yahoo.mobile.client.share.emoticons.SmileyManager;
import com.yahoo.mobile.client.share.emoticons.SmileySpec;
import com.yahoo.mobile.client.share.logging.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * EditText that acts as the click listener for formatting buttons. onClick dispatches on the
 * clicked view's id: the bold, italic and underline ids first, then the three maps in order, then
 * smiley drawable ids. An id found in more than one place takes the first match.
 */
public class RichEditText extends EditText implements View.OnClickListener {

    private static final String TAG = "RichEditText";
    

    private static final int DEFAULT_TEXT_COLOR = Color.BLACK;
    
    private static final int DEFAULT_BACKGROUND_COLOR = Color.WHITE;
    
    private boolean mBoldModeOn = false;
    private boolean mItalicModeOn = false;
    private boolean mUnderlineModeOn = false;
    private boolean mTextColorModeOn = false;
    private boolean mBackColorModeOn = false;
    private boolean mTextSizeModeOn = false;

    
    private int mCurrentTextColor = DEFAULT_TEXT_COLOR;
    private int mCurrentBackgroundColor = DEFAULT_BACKGROUND_COLOR;
    
    private int mBoldClickId;
    private int mItalicClickId;
    private int mUnderlineClickId;
        
    private boolean _alwaysUseDefinedEnterAction = false;
        
    private boolean DO_NOT_OBFUSCATE;

    // Map from button click id to text color
    private  Map<Integer, Integer> mTextColorPallet= new HashMap<Integer, Integer>();
    
    // Map from button click id to background color
    private Map<Integer,Integer> mBackgroundColorPallent = new HashMap<Integer, Integer>();
    
    // Map from button click id to text size
    private Map<Integer,Float> mTextSizeMapper = new HashMap<Integer, Float>();
    
    // Initial text size is the view's own text size
    private float mCurrentTextSize = RichEditText.this.getTextSize();
    
    private OnSizeChangeListener mSizeChangedListener;
    
    /**
     * Set boldClickId
     * 
     *@param boldSpanId Resource Id of bold button
     */
    public void setBoldClickId(int boldSpanId) {
        mBoldClickId = boldSpanId;

    }
    
    /**
     * Set italicClickId
     * 
     * @param italicClickId Resource Id of italic button 
     */
    public void setItalicClickId(int italicClickId) {
        mItalicClickId = italicClickId;
    }
    
    /**
     * Set underline click Id
     * 
     * @param underlineClickId Resource Id of underline button
     */
    public void setUnderlineClickId(int underlineClickId) {
        mUnderlineClickId = underlineClickId;
    }

    
    /**
     * Text color mapper set by parent. It maps from button resource id to her mapped color 
     * 
     * @param pallet : Map of Resource Id to color 
     */
    public void setTextColorPallet(Map<Integer, Integer> pallet) {
        mTextColorPallet = pallet;
    }
    
    /**
     * Background text color mapper set by parent. It maps from button resource id to her mapped color 
     * 
     * @param pallet : Map of Resource Id to color for back ground text
     */
    public void setBackgroundColorPallet(Map<Integer,Integer> pallet) {
        mBackgroundColorPallent = pallet;
    }
    
    /**
     * Text size mapper set by parent. It maps from button resource id to her mapped text size 
     *  
     * @param mapper : Map of Resource Id to text size
     */
    public void setTextSizeMapper(Map<Integer, Float> mapper) {
        mTextSizeMapper = mapper;
    }
    
    
    
    public RichEditText(Context context) {
        super(context);
        
    }
    
    /**
     * @param context The context in which this view is created.
     * @param attrs Attributes for the xml inflation
     */
    public RichEditText(Context context, AttributeSet attrs) {
        super(context,attrs);
    }
    
    
    /**
     * Set On Size Change Listener
     * 
     * @param listener
     */
    public void setOnSizeChangedListener(OnSizeChangeListener listener){
        mSizeChangedListener = listener;
    }
        
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		// The listener is called after super, so it sees the view's new size already in place.
		super.onSizeChanged(w, h, oldw, oldh);
		if(mSizeChangedListener != null){
			mSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
		}
	}
	
	
	
    
    /**
     * On Click Implementation for buttons
     */
    public void onClick(View v) {
        if(Log.sLogLevel <= Log.DEBUG) {
            Log.d(TAG, " select start " + getSelectionStart() + " select end " + getSelectionEnd());
        }        
        // The selection can run backwards, so start and end are normalized here. With no selection
        // they are equal, and only the mode changes.
        int endPosition = Math.max(getSelectionStart(), getSelectionEnd());
        int startPosition = Math.min(getSelectionStart(), getSelectionEnd());
        
        int currID = v.getId();

        /**
         * If current modes of text input: bold, italic or underline, or certain specific colors, are
         * turned on by corresponding buttons, two cases/steps:
         * (1) Change only the modes (on/off) but leave format text alone: 
         * don't do anything.
         * (2) Change the modes and also format text that has been selected: 
         * apply the change.
         * For example, in bold case, there will be only step 1 if (endPosition <= startPosition),
         * and there will be both step 1 and 2 otherwise.
         */
        
        if (currID == mBoldClickId) {
            // Ends any IME composition before spans are changed.
            clearComposingText();
            mBoldModeOn = !mBoldModeOn;
            if (endPosition > startPosition) {
                if(mBoldModeOn)
                    getText().setSpan(new StyleSpan(Typeface.BOLD), startPosition, endPosition, 
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                else {
                    // Turning bold off removes only the bold StyleSpans that overlap the
                    // selection, and removes each one whole, even the part outside the selection.
                    // Italic StyleSpans are left alone.
                    for (StyleSpan span : getText().getSpans(startPosition, endPosition, StyleSpan.class)) {
                        if (span.getStyle() == Typeface.BOLD) {
                            getText().removeSpan(span);
                        }
                    }
                }
                
            }
            
        }
        else if (currID == mItalicClickId) {
            clearComposingText();
            mItalicModeOn = !mItalicModeOn;
            if (endPosition > startPosition) {
                if(mItalicModeOn)
                    getText().setSpan(new StyleSpan(Typeface.ITALIC),startPosition,endPosition, 
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                else {
                    for (StyleSpan span : getText().getSpans(startPosition, endPosition, StyleSpan.class)) {
                        if (span.getStyle() == Typeface.ITALIC) {
                            getText().removeSpan(span);
                        }
                    }
                }
                
            }
        } else if (currID == mUnderlineClickId) {
            clearComposingText();
            mUnderlineModeOn = !mUnderlineModeOn;
            if (endPosition > startPosition) {
                if(mUnderlineModeOn)
                    getText().setSpan(new UnderlineSpan(), startPosition, endPosition,  
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                else {
                    if(Log.sLogLevel <= Log.DEBUG) {
                        Log.d(TAG,"Removing Underline span");
                    }
                    for (UnderlineSpan span : getText().getSpans(startPosition, endPosition, UnderlineSpan.class)) {
                        getText().removeSpan(span);
                    }
                }
                
            }
            
        } else if (mTextColorPallet.get(currID) != null ) {
            
            // Color and size modes are only ever switched on here. Picking another entry changes
            // the current value.
            mCurrentTextColor = mTextColorPallet.get(currID);
            mTextColorModeOn = true;
            if (endPosition > startPosition) {
                getText().setSpan(new ForegroundColorSpan(mCurrentTextColor)
                    , startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            
        } else if (mBackgroundColorPallent.get(currID) != null) {
            
            mCurrentBackgroundColor = mBackgroundColorPallent.get(currID);
            mBackColorModeOn = true;
            if (endPosition > startPosition) {
                getText().setSpan(new BackgroundColorSpan(mCurrentBackgroundColor), startPosition,
                                    endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }     
            
        } else if (mTextSizeMapper.get(currID) != null) {
            
            mCurrentTextSize = mTextSizeMapper.get(currID);
            mTextSizeModeOn = true;
            if (endPosition > startPosition) {
                // The cast truncates, so 14.7f becomes 14. AbsoluteSizeSpan(int) takes pixels.
                getText().setSpan(new AbsoluteSizeSpan((int)mCurrentTextSize), startPosition,
                                endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                  
            }
        } else {
            
            // check whether the id associated with the button is a smiley id:
            SmileySpec ss = SmileyManager.getInstance().getSmileyFromDrawableId(currID);
            if(ss != null) {
                
                // The button's view id is used as a drawable resource id. This works only when it
                // is an id that SmileyManager maps to a smiley.
                int currentImageID = currID;
                Drawable d =  getContext().getResources().getDrawable(currentImageID);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                
                // The image span covers exactly the placeholder, which is the primary shortcut or
                // a single space. For example, a two-character shortcut gives the span [start,
                // start+2).
                String imagePlaceHolder = " ";
                if(!TextUtils.isEmpty(ss.getPrimaryShortcut()))
                    imagePlaceHolder = ss.getPrimaryShortcut();
                
                Editable editText = getEditableText();
                if(endPosition > startPosition) {
                    editText.replace(startPosition, endPosition, imagePlaceHolder,0,imagePlaceHolder.length());
                }
                else {
                    // Case the user doesn't select anything
                    editText.insert(startPosition, imagePlaceHolder);
                }
                
                // attach the smiley url to the image span
                getText().setSpan(new ImageSpan(d, ss.getUrl()), startPosition, 
                                startPosition + imagePlaceHolder.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            
        }
    }
    
    /**
     * @param alwaysUseDefinedEnterAction Whether to always use the defined enter key event 
     *  and ignore IME enter key settings
     */
    public void setAlwaysUseDefinedEnterAction(boolean alwaysUseDefinedEnterAction) {
        _alwaysUseDefinedEnterAction = alwaysUseDefinedEnterAction;
    }
    
    /**
     * @return Whether enter key behavior is defined (vs enter behaves by looking at IME settings)
     */
    public boolean getAlwaysUseDefinedEnterAction() {
        return _alwaysUseDefinedEnterAction;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        // This runs after super has filled outAttrs; clearing the flag earlier would be
        // overwritten.
        if ( _alwaysUseDefinedEnterAction ) {
            // force remove of the flag IME_FLAG_NO_ENTER_ACTION
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return ic;
    }
    
    /**
     * Insert a bitmap drawable contained in the image to the current cursor position in the editable text.
     * @param imageUri Uri of the image
     * @param sourceUrl Source url attached to the image span
     */
    public void insertDynamicImagesByUri(Uri imageUri,String sourceUrl) {
        
        try {
            BitmapDrawable bd = resizeImageFromSource(imageUri, getContext(),getWidth());
            if (bd == null) {
                return;
            }
            int endPosition = Math.max(getSelectionStart(), getSelectionEnd());
            int startPosition = Math.min(getSelectionStart(), getSelectionEnd());
            Editable editText = getEditableText();
            if (endPosition > startPosition) {
                // "\n \n" is three characters, and the image span covers only the space at
                // startPosition+1, so the image sits on its own line. For example, a cursor at 10
                // inserts into [10,13) and the span is [11,12).
                editText.replace(startPosition, endPosition, "\n \n");
            } else {
                editText.insert(startPosition,"\n \n");
            }

            getText().setSpan(new ImageSpan(bd, sourceUrl),
                    startPosition + 1, startPosition + 1 + " ".length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }      
    
        
    
    /**
     * Resize the image specified by the uri  to a fit-to-width specified by the fithToWidth parameters  
     * @param contentUri
     * @param context
     * @param fithToWidth
     * @return a resized bitmap drawable fit to width specified
     */
    public static BitmapDrawable resizeImageFromSource(Uri contentUri, Context context,int fithToWidth) {
      
        BitmapDrawable bd = null;
        try {
            InputStream is = context.getContentResolver().openInputStream(contentUri);
            BitmapFactory.Options boundOption = new BitmapFactory.Options();
            boundOption.inJustDecodeBounds = true;
            
            // The first pass decodes bounds only and consumes the stream, so the stream is opened
            // a second time for the real decode.
            BitmapFactory.decodeStream(is,null,boundOption);
            is.close();
            Bitmap smallerImg;
            int sampleSize = 1;
            int downSampledWidth = boundOption.outWidth;
            if (Log.sLogLevel <= Log.DEBUG) {
                
            }
            if (Log.sLogLevel <= Log.DEBUG) {
                
            }
            if (Log.sLogLevel <= Log.DEBUG) {
                
                Log.d(TAG, " Start downSampleWidth " + downSampledWidth + " fit to Width : " + fithToWidth);
            }
            // sampleSize doubles until the width fits. For example, outWidth 1000 and
            // fithToWidth 300 give 500, then 250, so sampleSize is 4. BitmapFactory
            // rounds inSampleSize down to a power of two, so only powers of two are used.
            while (downSampledWidth > fithToWidth) {
                sampleSize *= 2;
                downSampledWidth = boundOption.outWidth / sampleSize;
            }
            
            if (Log.sLogLevel <= Log.DEBUG) {
                
                Log.d(TAG, " Final Sample Size " + sampleSize);
            }
            
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;

            is = context.getContentResolver().openInputStream(contentUri);
            smallerImg = BitmapFactory.decodeStream(is,null,options);
            is.close();
            bd = new BitmapDrawable(smallerImg);
            bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
            
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returns null if the uri cannot be opened or read.
        return bd;
        
    }
    

    /**
     * Ensure that the bottom of the current line that the user is processing is not hidden
     */
    @Override
    public boolean requestRectangleOnScreen(Rect rectangle) {
        // give it a little bit of extra padding so that it does not cut off the text
        rectangle.bottom += (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        // rectangle.bottom has already grown by 10dp, for example 15 px at density 1.5.
        return super.requestRectangleOnScreen(rectangle);
    }
    
    
    /**
     * Applies the currently active styles to newly entered text
     */
    @Override
    protected void onTextChanged(CharSequence text, int start,
            int before, int after) {
        if(Log.sLogLevel <= Log.DEBUG) {
            Log.d(TAG, " start is " + start + " before is " + before + " after is " + after);
        }
        super.onTextChanged(text, start, before, after);
        // Styles apply only to [start+before, start+after), the part of the new text beyond what
        // it replaced. Typing one character at 5 gives [5,6). An IME replacing "ab" at 5 with
        // "abc" styles only [7,8). Deletions and same-length replacements add nothing. Each change
        // adds new EXCLUSIVE_EXCLUSIVE spans, so earlier spans never grow.
        if (after > before) {
            if (mBoldModeOn) {
                getText().setSpan(new StyleSpan(Typeface.BOLD)
                        , start + before , start + after, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


            if (mItalicModeOn) {
                getText().setSpan(new StyleSpan(Typeface.ITALIC)
                       , start + before, start + after, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (mUnderlineModeOn) {
                getText().setSpan(new UnderlineSpan(), start + before, start + after,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
                        
            if (mTextColorModeOn) {
                getText().setSpan(new ForegroundColorSpan(mCurrentTextColor), (start + before), (start + after),
                     Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            
            if (mBackColorModeOn) {
                getText().setSpan(new BackgroundColorSpan(mCurrentBackgroundColor), (start + before),(start+ after),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (mTextSizeModeOn) {
                getText().setSpan(new AbsoluteSizeSpan((int)mCurrentTextSize), start + before, start + after,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
  
        }


    }

    public RichEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Interface to inform size change of editText
     *
     */
    public interface OnSizeChangeListener{
    	void onSizeChanged(int w, int h, int oldw, int oldh);
    }
    
}
