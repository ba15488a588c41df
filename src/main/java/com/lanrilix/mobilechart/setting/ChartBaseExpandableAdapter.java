package com.lanrilix.mobilechart.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrilix.ccu.CcuCheckBox;
import com.lanrilix.ccu.CcuRadioBtn;
import com.lanrilix.gdata.GlobalStaticData;
import com.lanrilix.util.LogLanrilix;
import com.seldabex.most.R;

import java.util.ArrayList;

/**
 * 16자리 설정창 화면을 컨트롤 하는 ExpandableListView Adapter<br>
 * 16차트 설정창 화면의 ExpandableListView에 연결할 Adapter<br>
 */
public class ChartBaseExpandableAdapter extends BaseExpandableListAdapter {

	private ArrayList<String> m_groupList = null; 			// 그룹을 담당하는 ArrayList
	private ArrayList<ArrayList<String>> m_childList = null; 	// 차일드를 담당하는 ArrayList
	private LayoutInflater m_inflater = null; 				// Xml파일을 연결시키기 위해 사용한다.
	private Context m_context = null; 						// Context

	private ChartIndicatorSelectActivity m_parent = null;

	/**
	 * Holder for a child row that is also the listener of its own check box and radio button, so a
	 * click always reports the groupId and childId last written into it.
	 */
	class ViewHolderChild implements CcuCheckBox.CcuCheckBoxClickListener, View.OnClickListener {
		public int groupId;
		public int childId;
		public LinearLayout left;
		public View image;
		public CcuCheckBox check;
		// for menu-no-0
		public CcuRadioBtn radio;
		public boolean checkState;

		@Override
		public void onCheckBoxClicked(CcuCheckBox.emCheckBoxState curstate) {
			// Only CHECKBOX_ON counts as checked; any other state is stored as unchecked.
			checkState = (CcuCheckBox.emCheckBoxState.CHECKBOX_ON == curstate);
			LogLanrilix.d("chart", "체크된 포지션 ["
					+ groupId + "][" + childId +"]");
			SetCheckIndicator(checkState, groupId, childId);
		}

		@Override
		public void onClick(View v) {
			// The radio click forwards the state read at bind time unchanged, then redraws the
			// list so every row reloads its state from the parent.
			SetCheckIndicator(checkState, groupId, childId);
			notifyDataSetChanged();
		}
	}

	/**
	 * 그룹을 담당하는 ViewHolder
	 * 
	 */
	class ViewHolderGroup {
		public TextView name; // 그룹의 이름
		public View image;
	}

	/**
	 * 부모 Activity 에서 callback 받기 위한 포인터 설정.
	 * 
	 * @param a
	 */
	public void setParent(ChartIndicatorSelectActivity a) {
		m_parent = a;
	}

	/**
	 * Forwards to the parent activity and does nothing until setParent has been called.
	 */
	public void SetCheckIndicator(boolean bCheck, int nMenu, int nIndex) {
		if (m_parent != null) {
			m_parent.SetCheckIndicator(bCheck, nMenu, nIndex);
		}
	}

	public boolean GetCheckState(int nMenu, int nIndex) {
		if (m_parent != null) {
			return m_parent.GetCheckState(nMenu, nIndex);
		}
		// Without a parent every row is drawn as unchecked.
		return false;
	}

	/**
	 * 생성자<br>
	 * 
	 * @param context
	 *            Context
	 * @param groupList
	 *            그룹 데이터 ArrayList
	 * @param childList
	 *            차일드 데이터 ArrayList
	 */
	public ChartBaseExpandableAdapter(Context context,
			ArrayList<String> groupList,
			ArrayList<ArrayList<String>> childList) {
		// 매개변수로 넘어온 Context 들을 현재 Context에 대입한다.
		m_context = context;

		// 매개변수로 넘어온 그룹 ArrayList를 현재 그룹 ArrayList에 대입한다.
		m_groupList = groupList;

		// 매개변수로 넘어온 차일드 ArrayList를 현재 차일드 ArrayList에 대입한다.
		m_childList = childList;

		// Context 로부터 LayoutInflater 객체를 얻는다.
		// LayoutInnflater 객체를 얻어야 XML 레이아웃 자원을 View로 만들어 사용할 수 있다.
		m_inflater = LayoutInflater.from(m_context);
	}

	// 부모의 아이템중 선택된 자식의 id를 리턴한다.
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is its position inside the group.
		return childPosition;
	}

	/**
	 * 자식의 뷰 즉 어댑터에 등록된 Convertview, 컨트롤 객체들의 속성을 설정하고 리턴한다.
	 * 
	 * @param groupId
	 *            그룹의 위치
	 * @param childId
	 *            자식의 위치
	 * @param IsLastChild
	 *            마지막 자식의 여부
	 * @param convertView
	 *            자식 뷰
	 * @param parents
	 *            부모 뷰
	 * 
	 * @return convertView 자식 순서에 맞게 설정된 뷰를 리턴한다
	 */
	@Override
	public View getChildView(int groupId, int childId, boolean IsLastChild,
			View convertView, ViewGroup parents) {
		ViewHolderChild childHolder = null;
		if (convertView == null) {
			childHolder = new ViewHolderChild();
			convertView = m_inflater.inflate(R.layout.chartsetting_child_row,
					null);
			// The global font is applied once, when the row is inflated; recycled rows keep it.
			GlobalStaticData.getInstance().setGlobalFont(m_context, (ViewGroup) convertView.getRootView());
			childHolder.check = (CcuCheckBox) convertView.findViewById(R.id.chartsetting_child_check);
			childHolder.check.SetTotalClickMode();
			childHolder.check.setListener(childHolder);
			childHolder.radio = (CcuRadioBtn) convertView.findViewById(R.id.radio);
			childHolder.radio.setOnClickListener(childHolder);
			childHolder.image = convertView.findViewById(R.id.chartsetting_child_image);
			convertView.setTag(childHolder);			
		} else {
			childHolder = (ViewHolderChild) convertView.getTag();
		}
		// A recycled row still holds the state and indexes of the row it showed last, so all three
		// are reset on every bind before any listener can fire.
		childHolder.checkState = GetCheckState(groupId, childId);
		childHolder.groupId = groupId;
		childHolder.childId = childId;

		// for menu-no-0 : chart setting
		if (groupId == 0) { // radio group
			childHolder.check.setVisibility(View.GONE);
			childHolder.radio.setVisibility(View.VISIBLE);
			childHolder.radio.setText(getChild(groupId, childId));
			childHolder.radio.setSelected(childHolder.checkState);				
		} else { // check group
			childHolder.radio.setVisibility(View.GONE);
			childHolder.check.setVisibility(View.VISIBLE);
			childHolder.check.SetText(getChild(groupId, childId));
			childHolder.check.SetState(childHolder.checkState ? CcuCheckBox.emCheckBoxState.CHECKBOX_ON
					: CcuCheckBox.emCheckBoxState.CHECKBOX_OFF);
		}
		return convertView;
	}

	// 해당 그룹의 차일드 갯수를 구한다.
	@Override
	public int getChildrenCount(int groupPosition) {
		// 매개변수로 넘어온 그룹의 위치에 해당되는 차일드를 ArrayList 에서 얻어 그 차일드에 있는 갯수를 가져간다.
		return m_childList.get(groupPosition).size();
	}

	// 부모지정
	@Override
	public String getGroup(int groupPosition) {
		// 그룹의 위치에 해당되는 그룹 ArrayList의 위치값을 리턴한다.
		return m_groupList.get(groupPosition);
	}

	// 부모의 갯수
	@Override
	public int getGroupCount() {
		// 그룹 ArrayList의 전체 갯수를 리턴한다.
		return m_groupList.size();
	}

	// 부모별 id값
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	// 부모의 화면구성
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolderGroup holder = null;
		if (convertView == null)

		{
			holder = new ViewHolderGroup();

			// Passing the parent without attaching lets the row's layout params apply, while the
			// list attaches the row itself.
			convertView = m_inflater.inflate(R.layout.chartsetting_group_row, parent, false);
			GlobalStaticData.getInstance().setGlobalFont(m_context, (ViewGroup) convertView.getRootView());
			// 각각의 그룹 ArrayList에 대하여 최초로 getView가 호출될때
			// 그룹에 해당되는 레이아웃 View를 생성후에 해당 View에 대한 홀더를 얻어와서 Tag를 설정 한다.이렇게
			// 하면 그 다음에 해당 그룹이 호출되더라도 convertView 객체의 Tag를 활용하여 다시 중복되는 findViewById()
			// 메소드의 호출이 불필요 하다.
			holder.name = (TextView) convertView.findViewById(R.id.chartsetting_group_name);
			holder.image = convertView.findViewById(R.id.chartsetting_group_image);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolderGroup) convertView.getTag();
		}

		// 알맞는 화살표 출력
		if (isExpanded)
			holder.image.setBackgroundResource(R.drawable.icon_list_close);
		else
			holder.image.setBackgroundResource(R.drawable.icon_list_open);

		// 현재 선택된 그룹 문자열을 가져온다.
		String text = getGroup(groupPosition);

		holder.name.setText(text);

		return convertView;
	}

	// 자식의 아이탬 선택 여부
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// 하위 아이탬의 선택여부를 true로 리턴한다.
		// 즉 하위 아이템을 선택하게 되면 OnChildClick 이벤트가 발생하게 된다.
		return true;
	}

	@Override
	public boolean hasStableIds() {
		// id값이 지속적으로 유지되는지의 여부를 세팅한다.
		// 어댑터에 의해 모델이 변경되더라도 id를 지속적으로 유지한다.
		return true;
	}

	// 자식의 상세정보
	@Override
	public String getChild(int groupPosition, int childPosition) {
		// 그룹의 위치에 해당되는 차일드 ArrayList에서 차일드의 위치에 해당되는 String을 반환한다.
		return m_childList.get(groupPosition).get(childPosition);
	}

}
