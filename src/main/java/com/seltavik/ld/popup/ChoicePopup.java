/*
 * Popup menu that shows a list of ChoiceItem rows next to an anchor view. addItem inflates one row
 * per item and wires its click to onItemSelected, which calls itemClickListener and closes the
 * window unless the item is sticky. show places the window above or below the anchor, whichever
 * side has more room, and shrinks the scroller when the list is too tall. It also points an arrow
 * at the anchor's center. The dismiss listener hears only of dismissals not caused by an item
 * click.
 */
package com.seltavik.ld.popup;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seltavik.ld.lang.turkish.R;

import java.util.ArrayList;
import java.util.List;

public final class ChoicePopup extends BasePopupWindow implements PopupWindow.OnDismissListener {
	/** Animation styles */
	private static final int ANIM_GROW_FROM_LEFT = 1;
	private static final int ANIM_GROW_FROM_RIGHT = 2;
	private static final int ANIM_GROW_FROM_CENTER = 3;
	private static final int ANIM_REFLECT = 4;
	private static final int ANIM_AUTO = 5;

	private View contentView;

	private ImageView arrowUp;

	private ImageView arrowDown;

	private LayoutInflater inflater;

	private ViewGroup trackContainer;

	private ScrollView scroller;

	/**
	 * Indexed by the pos handed to listeners, so getItem(pos) relies on items being added in the
	 * same order as their rows.
	 */
	private List<ChoiceItem> items = new ArrayList<ChoiceItem>();

	private Action dismissListener;

	/**
	 * True when the last dismiss came from an item click; show resets it so each showing starts
	 * fresh.
	 */
	private boolean dismissedByItem;

	/**
	 * Counts views in trackContainer, separators included, while itemCount counts items only; the
	 * two differ only in horizontal layout.
	 */
	private int rowIndex;

	/**
	 * Popup width used for horizontal placement; it is measured at the first show and then kept,
	 * so items added later do not widen it.
	 */
	private int maxWidth = 0;

	/**
	 * Set to VERTICAL here and not reassigned in this class, so the vertical popup and row layouts
	 * are used.
	 */
	private int orientation = LinearLayout.VERTICAL;

	/**
	 * Animation style that can be set on PopupWindow
	 */
	private int animationStyle;
	public ItemClickListener itemClickListener;

	private int itemCount;

	@SuppressWarnings("deprecation")
	public ChoicePopup(Context context) {
		super(context);

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		int layout = orientation == LinearLayout.HORIZONTAL ? R.layout.popup_horizontal
				: R.layout.popup_vertical;
		initView(layout);

		// animationStyle has no other assignment in this class, so every show uses the
		// grow-from-center styles.
		this.animationStyle = ANIM_GROW_FROM_CENTER;
		this.itemCount = 0;
	}

	/**
	 * On dismiss
	 */
	public void onDismiss() {
		// Item clicks set dismissedByItem before closing, so only dismissals from other causes
		// reach dismissListener.
		if (!dismissedByItem && this.dismissListener != null) {
			this.dismissListener.onDismiss();
		}
	}

	/**
	 * Listener for item click
	 */
	public interface ItemClickListener {
		public abstract void onItemClick(ChoicePopup source, int pos,
				int actionId);
	}

	/**
	 * Listener for window dismiss
	 */
	public interface Action {
		public abstract void onDismiss();
	}

	/**
	 * Get action item at an index
	 * 
	 * @param index
	 *            Index of item (position from callback)
	 * @return Action Item at the position
	 */
	public ChoiceItem getItem(int index) {
		return (ChoiceItem) items.get(index);
	}

	/**
	 * Add action item
	 * 
	 * @param action
	 *            {@link ChoiceItem}
	 */
	public void addItem(ChoiceItem action) {
		// A null title hides the row's text view instead of showing empty text.
		this.items.add(action);

		String title = action.title;

		
		
		// 0 is LinearLayout.HORIZONTAL, so with the vertical orientation each row uses
		// action_item_vertical.
		if(orientation==0){
			actionItemView = this.inflater
			.inflate(R.layout.action_item_horizontal, null);
		}
		else{
			actionItemView = this.inflater
			.inflate(R.layout.action_item_vertical, null);
		}
		
		
		TextView text = (TextView) actionItemView.findViewById(R.id.iv_text);

		if (title != null) {
			text.setText(title);
		} else {
			text.setVisibility(View.GONE);
		}

		// pos is the item's index at the time it is added, captured by the click lambda; for the
		// third item added it is 2, matching its place in items.
		final int pos = this.itemCount;
		final int actionId = action.actionId;

		actionItemView.setOnClickListener(view -> onItemSelected(pos, actionId, view));

		actionItemView.setFocusable(true);
		actionItemView.setClickable(true);
		// A separator goes before every horizontal item but the first and takes a container slot,
		// which is why rowIndex advances separately from itemCount.
		if (orientation == LinearLayout.HORIZONTAL && this.itemCount != 0) {
		      View separator = this.inflater.inflate(R.layout.horiz_separator, null);
		      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		        LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		      separator.setLayoutParams(params);
		      separator.setPadding(5, 0, 5, 0);
		      this.trackContainer.addView(separator, this.rowIndex);
		      this.rowIndex +=1;
		    }
		this.trackContainer.addView(actionItemView, this.rowIndex);
		this.itemCount += 1;
		this.rowIndex +=1;
	}

	/**
	 * Set on window dismiss listener
	 * 
	 * @param listener
	 */
	public void setDismissListener(Action listener) {
		// Registers this popup as the window's own dismiss listener so onDismiss can filter out
		// item-driven dismissals before forwarding.
		super.setOnDismissListener(this);
		this.dismissListener = listener;
	}

	View actionItemView;

	/**
	 * Marks the row at pos as the chosen one and clears the others. Rows are items only, since
	 * the popup is always vertical.
	 */
	public void setSelectedPosition(int pos) {
		for (int i = 0; i < this.trackContainer.getChildCount(); i++) {
			this.trackContainer.getChildAt(i).setSelected(i == pos);
		}
	}

	/**
	 * On item selected
	 * 
	 * @param pos
	 *            Position
	 * @param actionId
	 *            Action id for this action item
	 */
	private void onItemSelected(final int pos, final int actionId, final View v) {
		if (this.itemClickListener != null) {
			this.itemClickListener.onItemClick(this, pos, actionId);
		}

		ChoiceItem action = getItem(pos);
		// Sticky items leave the popup open after the callback; others mark the dismiss as
		// item-driven before closing.
		if (!action.sticky) {
			this.dismissedByItem = true;
			dismiss();
		}
	}

	/**
	 * Initialize view
	 * 
	 * @param layout
	 *            Layout ID
	 */
	private void initView(int layout) {
		contentView = (ViewGroup) inflater.inflate(layout, null);

		trackContainer = (ViewGroup) contentView.findViewById(R.id.tracks);
		
		arrowDown = (ImageView) contentView.findViewById(R.id.arrow_down);
		arrowUp = (ImageView) contentView.findViewById(R.id.arrow_up);

		scroller = (ScrollView) contentView.findViewById(R.id.scroller);
		contentView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		setContentView(contentView);
	}

	/**
	 * Show popup. Popup is automatically positioned, on top or
	 * bottom of anchor view.
	 * 
	 */
	public void show(final View anchor) {
		// preShow from the base class runs before the content is measured.
		preShow();
		this.dismissedByItem = false;

		int xPos, yPos, arrowPos;

		int[] location = new int[2];

		anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());

		contentView.measure(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		int rootHeight = contentView.getMeasuredHeight();

		if (this.maxWidth == 0) {
			this.maxWidth = contentView.getMeasuredWidth();
		}

		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();

		// automatically get X coord of popup (top left)
		if ((anchorRect.left + this.maxWidth) > screenWidth) {
			// Right-aligns the popup with the anchor when it would overflow the screen. For a 1080
			// screen, anchor left 900, anchor width 100 and maxWidth 400, xPos = 900-(400-100) =
			// 600; it is clamped at 0 for very wide popups.
			xPos = anchorRect.left - (this.maxWidth - anchor.getWidth());
			if (xPos < 0) {
				xPos = 0;
			}
		} else {
			// When it fits, a popup narrower than the anchor is centered on it; otherwise it
			// starts at the anchor's left edge.
			if (anchor.getWidth() > this.maxWidth) {
				xPos = anchorRect.centerX() - (this.maxWidth / 2);
			} else {
				xPos = anchorRect.left;
			}
		}

		// Arrow offset inside the popup: anchor center minus popup left, 950-600 = 350 in the
		// example above.
		arrowPos = anchorRect.centerX() - xPos;

		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;

		// The popup goes on the side with more room; a tie places it below.
		boolean onTop = (dyTop > dyBottom) ? true : false;

		if (onTop) {
			// When the popup is too tall for the space above, it is pinned near the top at y 15
			// and the scroller is limited to dyTop minus the anchor height, so the list scrolls.
			if (rootHeight > dyTop) {
				yPos = 15;
				LayoutParams l = scroller.getLayoutParams();
				l.height = dyTop - anchor.getHeight();
			} else {
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			// Below the anchor, the scroller height is capped at the room left under it.
			yPos = anchorRect.bottom;

			if (rootHeight > dyBottom) {
				LayoutParams l = scroller.getLayoutParams();
				l.height = dyBottom;
			}
		}

		// Above the anchor the down arrow shows and below it the up arrow; the other arrow is made
		// invisible but keeps its space.
		int whichArrow = onTop ? R.id.arrow_down : R.id.arrow_up;

		ImageView arrowView = whichArrow == R.id.arrow_up ? arrowUp
				: arrowDown;
		ImageView arrowView2 = whichArrow == R.id.arrow_up ? arrowDown
				: arrowUp;

		// arrowUp's measured width is used for whichever arrow is shown, and the left margin
		// centers that arrow on arrowPos.
		int arrowWidth = arrowUp.getMeasuredWidth();

		arrowView.setVisibility(View.VISIBLE);

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) arrowView.getLayoutParams();
		param.leftMargin = arrowPos - arrowWidth / 2;

		arrowView2.setVisibility(View.INVISIBLE);
		
		// Used only by the ANIM_AUTO case, which picks left, center or right grow animations by
		// whether this value is within the first quarter of the screen width, between one and
		// three quarters, or beyond.
		int left = anchorRect.centerX() - arrowUp.getMeasuredWidth() /2;

		switch (this.animationStyle) {
		case ANIM_GROW_FROM_LEFT:
			window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left
					: R.style.Animations_PopDownMenu_Left);			
			break;

		case ANIM_GROW_FROM_RIGHT:
			window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
					: R.style.Animations_PopDownMenu_Right);
			break;

		case ANIM_GROW_FROM_CENTER:
			window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center
					: R.style.Animations_PopDownMenu_Center);
			break;
			
		case ANIM_REFLECT:
			window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Reflect
					: R.style.Animations_PopDownMenu_Reflect);	
			break;
			
		case ANIM_AUTO:
			if (left <= screenWidth / 4) {
				window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left
						: R.style.Animations_PopDownMenu_Left);
			} else if (left > screenWidth / 4
					&& left < 3 * (screenWidth / 4)) {
				window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center
						: R.style.Animations_PopDownMenu_Center);
			} else {
				window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
						: R.style.Animations_PopDownMenu_Right);
			}
			
			break;
		}

		// xPos and yPos place the window's top-left corner in screen coordinates.
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}
}
