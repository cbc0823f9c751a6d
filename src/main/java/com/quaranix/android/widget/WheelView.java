/*
 * Shows a picker that draws the adapter's item at currentItem in the middle, with neighbours above
 * and below. Vertical drags change the current item. onTouchEvent passes whole-pixel moves to
 * doScroll, which adds them to scrollingOffset and steps currentItem once per full item height,
 * clamping or wrapping at the ends. On release, justify snaps to the nearest item and zeroes the
 * offset. onDraw shifts every row by scrollingOffset, so rows follow the finger between steps.
 * Changes to currentItem reach the changing listeners through setCurrentItem; the start and end of
 * a drag reach the scrolling listeners.
 */
package com.quaranix.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.mmm_android_lib_v1.R;
import com.quaranix.android.lib.OnWheelChangedListener;
import com.quaranix.android.lib.OnWheelScrollListener;
import com.quaranix.android.lib.WheelAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮控件：显示适配器中当前项及其上下的项，上下拖动改变当前项
 *
 */
public class WheelView extends View
{
	/**
	 * 显示的项数(当前项上下各两项)
	 */
	private static final int VISIBLE_ITEMS=5;
	/**
	 * 默认文字大小(dp)
	 */
	private static final int DEF_TEXT_SIZE=20;
	/**
	 * 标签与数值之间的间距(像素)
	 */
	private static final int LABEL_OFFSET=8;
	/**
	 * 普通项和当前项的文字颜色
	 */
	private static final int ITEMS_TEXT_COLOR=0xFF888888;
	private static final int VALUE_TEXT_COLOR=0xFF000000;
	
	private WheelAdapter adapter=null;
	private int currentItem=0;
	private boolean isCyclic=false;
	private String label;
	private int textSize;
	
	private Paint itemsPaint;
	private Paint valuePaint;
	//背景和当前项的高亮
	private Drawable backgroundDrawable;
	private Drawable centerDrawable;
	
	//拖动
	private float lastTouchedY;
	private int scrollingOffset;
	private boolean isScrollingPerformed;
	
	//监听器
	private List<OnWheelChangedListener> changingListeners=new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners=new LinkedList<OnWheelScrollListener>();
	
	public WheelView(Context context)
	{
		super(context);
		initData(context);
	}
	public WheelView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		initData(context);
	}
	public WheelView(Context context,AttributeSet attrs,int defStyle)
	{
		super(context,attrs,defStyle);
		initData(context);
	}
	private void initData(Context context)
	{
		// Converts dp to pixels with rounding: 20dp at density 1.5 gives 30 + 0.5 = 30.5, which
		// truncates to 30.
		textSize=(int)(DEF_TEXT_SIZE*context.getResources().getDisplayMetrics().density+0.5f);
		itemsPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		itemsPaint.setColor(ITEMS_TEXT_COLOR);
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(VALUE_TEXT_COLOR);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		updateTextSize();
		backgroundDrawable=context.getResources().getDrawable(R.drawable.wheel_bg);
		centerDrawable=context.getResources().getDrawable(R.drawable.wheel_val);
	}
	private void updateTextSize()
	{
		itemsPaint.setTextSize(textSize);
		valuePaint.setTextSize(textSize);
	}
	/**
	 * 设置适配器；当前项不变(超出新范围时由调用者调整)
	 */
	public void setAdapter(WheelAdapter adapter)
	{
		this.adapter=adapter;
		// currentItem is kept as it is. The offset is zeroed so that no half-dragged position
		// carries over to the new items.
		scrollingOffset=0;
		requestLayout();
		invalidate();
	}
	/**
	 * 设置当前项右侧的标签，如"年"
	 */
	public void setLabel(String newLabel)
	{
		label=newLabel;
		requestLayout();
		invalidate();
	}
	/**
	 * 设置文字大小(像素)
	 */
	public void setTextSize(int size)
	{
		textSize=size;
		updateTextSize();
		requestLayout();
		invalidate();
	}
	/**
	 * 是否循环滚动(最后一项之后接第一项)
	 */
	public void setCyclic(boolean isCyclic)
	{
		this.isCyclic=isCyclic;
		invalidate();
	}
	public int getCurrentItem()
	{
		return currentItem;
	}
	/**
	 * 设置当前项，改变时通知changingListeners
	 * @param index	项下标；循环时超出范围会折回，不循环时超出范围不处理
	 */
	public void setCurrentItem(int index)
	{
		if (adapter==null||adapter.getItemsCount()==0)
		{
			return;
		}
		int count=adapter.getItemsCount();
		if (index<0||index>=count)
		{
			if (!isCyclic)
			{
				return;
			}
			// This wraps negative values too: with 10 items, -1 gives ((-1 % 10) + 10) % 10 = 9,
			// and 23 gives 3.
			index=((index%count)+count)%count;
		}
		// Setting the index that is already current notifies no listener.
		if (index!=currentItem)
		{
			int old=currentItem;
			currentItem=index;
			notifyChangingListeners(old,currentItem);
			invalidate();
		}
	}
	public void addChangingListener(OnWheelChangedListener listener)
	{
		changingListeners.add(listener);
	}
	public void addScrollingListener(OnWheelScrollListener listener)
	{
		scrollingListeners.add(listener);
	}
	private void notifyChangingListeners(int oldValue,int newValue)
	{
		for (OnWheelChangedListener listener : changingListeners)
		{
			listener.onChanged(this,oldValue,newValue);
		}
	}
	private void notifyScrollingListenersAboutStart()
	{
		for (OnWheelScrollListener listener : scrollingListeners)
		{
			listener.onScrollingStarted(this);
		}
	}
	private void notifyScrollingListenersAboutEnd()
	{
		for (OnWheelScrollListener listener : scrollingListeners)
		{
			listener.onScrollingFinished(this);
		}
	}
	/**
	 * 每项的高度：已布局时按控件高度平分，否则按文字大小
	 */
	private int getItemHeight()
	{
		if (getHeight()>0)
		{
			// A 250px-high view gives 50px per item. The floor of 1 keeps the division in doScroll
			// defined for views less than 5px high.
			return Math.max(getHeight()/VISIBLE_ITEMS,1);
		}
		return textSize*2;
	}
	/**
	 * 最长的项的宽度
	 */
	private int getMaxTextWidth()
	{
		// The width is estimated as getMaximumLength '0' glyphs measured with valuePaint.
		int length=adapter!=null?adapter.getMaximumLength():0;
		StringBuilder sb=new StringBuilder();
		for (int i=0;i<length;i++)
		{
			sb.append('0');
		}
		return (int)Math.ceil(valuePaint.measureText(sb.toString()));
	}
	private int getLabelWidth()
	{
		if (label==null||label.length()==0)
		{
			return 0;
		}
		return (int)Math.ceil(valuePaint.measureText(label))+LABEL_OFFSET;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec)
	{
		// Width is the widest value plus the label plus textSize*2. Height is five rows of
		// 2*textSize each, so 30px text gives 300px before padding.
		int width=getMaxTextWidth()+getLabelWidth()+textSize*2+getPaddingLeft()+getPaddingRight();
		int height=textSize*2*VISIBLE_ITEMS+getPaddingTop()+getPaddingBottom();
		setMeasuredDimension(resolveSize(width,widthMeasureSpec),resolveSize(height,heightMeasureSpec));
	}
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int width=getWidth();
		int height=getHeight();
		int itemHeight=getItemHeight();
		int centerY=height/2;
		if (backgroundDrawable!=null)
		{
			backgroundDrawable.setBounds(0,0,width,height);
			backgroundDrawable.draw(canvas);
		}
		// The highlight sits under the text, so the current value stays readable.
		if (centerDrawable!=null)
		{
			centerDrawable.setBounds(0,centerY-itemHeight/2,width,centerY+itemHeight/2);
			centerDrawable.draw(canvas);
		}
		if (adapter==null||adapter.getItemsCount()==0)
		{
			return;
		}
		int count=adapter.getItemsCount();
		int labelWidth=getLabelWidth();
		// The value column is centred in the width that is left of the label.
		float textX=(width-labelWidth)/2f;
		// One more item on each side fills the gap while dragging.
		int half=VISIBLE_ITEMS/2+1;
		for (int i=-half;i<=half;i++)
		{
			int index=currentItem+i;
			if (isCyclic)
			{
				index=((index%count)+count)%count;
			}
			else if (index<0||index>=count)
			{
				continue;
			}
			String text=adapter.getItem(index);
			if (text==null)
			{
				continue;
			}
			// Row i sits i item heights from the centre, shifted by the drag offset.
			int y=centerY+i*itemHeight+scrollingOffset;
			Paint paint=i==0?valuePaint:itemsPaint;
			// ascent is negative, so subtracting the mean of ascent and descent puts the middle of
			// the glyphs on y.
			float baseline=y-(paint.ascent()+paint.descent())/2;
			canvas.drawText(text,textX,baseline,paint);
		}
		if (labelWidth>0)
		{
			// The label's centre lies LABEL_OFFSET past the right edge of the widest value, plus
			// half the label's text width.
			float labelX=textX+getMaxTextWidth()/2f+LABEL_OFFSET+(labelWidth-LABEL_OFFSET)/2f;
			canvas.drawText(label,labelX,centerY-(valuePaint.ascent()+valuePaint.descent())/2,valuePaint);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (adapter==null||adapter.getItemsCount()==0)
		{
			return false;
		}
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				lastTouchedY=event.getY();
				// The wheel keeps the drag even inside a scrolling parent.
				if (getParent()!=null)
				{
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// The cast truncates toward zero.
				int delta=(int)(event.getY()-lastTouchedY);
				if (delta!=0)
				{
					if (!isScrollingPerformed)
					{
						isScrollingPerformed=true;
						notifyScrollingListenersAboutStart();
					}
					// Only the whole pixels moved are used; the rest carries to the next move.
					lastTouchedY+=delta;
					doScroll(delta);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				justify();
				if (isScrollingPerformed)
				{
					isScrollingPerformed=false;
					notifyScrollingListenersAboutEnd();
				}
				break;
			default:
				break;
		}
		return true;
	}
	/**
	 * 拖动：向下拖动显示前面的项，每满一项高度当前项改变一次
	 * @param delta	拖动的像素，向下为正
	 */
	private void doScroll(int delta)
	{
		int itemHeight=getItemHeight();
		int count=adapter.getItemsCount();
		scrollingOffset+=delta;
		// Integer division truncates toward zero: with 50px items, an offset of 130 gives 2 steps
		// and -70 gives -1. The remainder stays in the offset.
		int steps=scrollingOffset/itemHeight;
		if (steps!=0)
		{
			// A positive, downward drag moves toward earlier items.
			int pos=currentItem-steps;
			if (isCyclic)
			{
				pos=((pos%count)+count)%count;
			}
			else
			{
				pos=Math.max(0,Math.min(count-1,pos));
				// When clamped, only the steps actually taken are removed from the offset. At item
				// 1, a 130px downward drag gives pos 0 and steps 1, leaving 80, which the end
				// check below then zeroes.
				steps=currentItem-pos;
			}
			scrollingOffset-=steps*itemHeight;
			setCurrentItem(pos);
		}
		// A wheel that does not cycle stops at its first and last item.
		if (!isCyclic)
		{
			if ((currentItem==0&&scrollingOffset>0)||(currentItem==count-1&&scrollingOffset<0))
			{
				scrollingOffset=0;
			}
		}
		invalidate();
	}
	/**
	 * 松开时对齐到最近的项
	 */
	private void justify()
	{
		int itemHeight=getItemHeight();
		// Past half an item, the wheel scrolls the rest of the way. With 50px items, an offset of
		// 30 scrolls 20 more, reaching 50 and stepping one item; -30 scrolls -20 and steps
		// forward. Within half an item, the offset simply returns to 0.
		if (Math.abs(scrollingOffset)>itemHeight/2)
		{
			doScroll(scrollingOffset>0?itemHeight-scrollingOffset:-itemHeight-scrollingOffset);
		}
		scrollingOffset=0;
		invalidate();
	}
}
