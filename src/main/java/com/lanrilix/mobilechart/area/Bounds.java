/*
 * Only y and height can change after construction, while x and width keep their constructor
 * values.
 */
package com.lanrilix.mobilechart.area;

/**
 * A plain mutable rectangle in pixels: x, y, width and height.
 */
public class Bounds {
	private int m_x;
	private int m_y;
	private int m_width;
	private int m_height;

	public Bounds(int x, int y, int width, int height) {
		m_x = x;
		m_y = y;
		m_width = width;
		m_height = height;
	}

	public int getX() {
		return m_x;
	}

	public int getY() {
		return m_y;
	}

	public int getWidth() {
		return m_width;
	}

	public int getHeight() {
		return m_height;
	}

	public void setY(int y) {
		m_y = y;
	}

	public void setHeight(int height) {
		m_height = height;
	}
}
