package com.lanrilix.dxplatform.customcontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows can be moved by dragging. While editable, a touch on a row (on its right
 * end, a square as high as the row, when the icon rect is checked) picks it up; a picture of it
 * follows the finger. Each time it passes over another row, drag(from, to) reports the step (when
 * drag positions are on), and on release drop(start, end) reports the move. Positions are 0-based.
 */
public class DragListView extends ListView
{
	public interface DragListener
	{
		void drag(int from, int to);
	}

	public interface DropListener
	{
		void drop(int from, int to);
	}

	protected DragListener m_dragListener;
	protected DropListener m_dropListener;
	protected boolean m_editable = true;
	protected boolean m_checkIconRect = true;
	protected boolean m_dragPos = true;

	protected View m_dragView;
	protected Bitmap m_dragBitmap;
	protected int m_srcPos, m_curPos;
	protected int m_touchOffsetY, m_dragY;

	public DragListView(Context context)
	{
		super(context);
	}

	public void setDragListener(DragListener l) { m_dragListener = l; }
	public void setDropListener(DropListener l) { m_dropListener = l; }
	public void setEditable(boolean editable) { m_editable = editable; }
	public void setCheckIconRect(boolean check) { m_checkIconRect = check; }
	public void setDragPos(boolean dragPos) { m_dragPos = dragPos; }

	/** Shows the adapter's current rows again (after the script changed them). */
	public void updateListView()
	{
		invalidateViews();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN && m_editable && StartDrag((int) ev.getX(), (int) ev.getY()))
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (m_dragView == null)
			return super.onTouchEvent(ev);
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_MOVE:
		{
			m_dragY = (int) ev.getY();
			int pos = pointToPosition(getWidth() / 2, m_dragY);
			if (pos != INVALID_POSITION && pos != m_curPos)
			{
				if (m_dragPos && m_dragListener != null)
					m_dragListener.drag(m_curPos, pos);
				m_curPos = pos;
			}
			if (m_dragY < getHeight() / 8)
				smoothScrollBy(-getHeight() / 8, 100);
			else if (m_dragY > getHeight() * 7 / 8)
				smoothScrollBy(getHeight() / 8, 100);
			invalidate();
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			m_dragView.setVisibility(View.VISIBLE);
			m_dragView = null;
			m_dragBitmap.recycle();
			m_dragBitmap = null;
			invalidate();
			if (ev.getAction() == MotionEvent.ACTION_UP && m_dropListener != null)
				m_dropListener.drop(m_srcPos, m_curPos);
			break;
		}
		return true;
	}

	protected boolean StartDrag(int x, int y)
	{
		int pos = pointToPosition(x, y);
		if (pos == INVALID_POSITION)
			return false;
		View row = getChildAt(pos - getFirstVisiblePosition());
		if (m_checkIconRect && x < row.getRight() - row.getHeight())
			return false;
		m_dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(m_dragBitmap));
		row.setVisibility(View.INVISIBLE);
		m_dragView = row;
		m_srcPos = m_curPos = pos;
		m_touchOffsetY = y - row.getTop();
		m_dragY = y;
		invalidate();
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if (m_dragBitmap != null)
			canvas.drawBitmap(m_dragBitmap, 0, m_dragY - m_touchOffsetY, null);
	}
}
