package com.lanrilix.dxplatform;

import com.seldabex.most.R;

/**
 * 안드로이드 빌드 아키텍처에 맞추기 위한 껍데기 클래스들
 */

public class ResourceBinder {

	/**
	 * These fields are only declared, never assigned; they just reference the generated R nested
	 * classes.
	 */
	public static R.drawable drawable;
	public static R.layout layout;
	public static R.id id;
	public static R.style style;
	
}
