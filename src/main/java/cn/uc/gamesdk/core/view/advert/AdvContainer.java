package cn.uc.gamesdk.core.view.advert;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A vertically scrolling container of advert elements, laid out top to bottom in the order of
 * their position (elements with the same position keep their list order).
 */
public class AdvContainer extends ScrollView {
	private final LinearLayout content;
	private List<AdvElement> elements = new ArrayList<AdvElement>();

	public AdvContainer(Context context) {
		super(context);
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		addView(content, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Stores the elements; refresh shows them. null is taken as no elements.
	 */
	public void setElements(List<AdvElement> elements) {
		this.elements = elements != null ? new ArrayList<AdvElement>(elements) : new ArrayList<AdvElement>();
		Collections.sort(this.elements, new Comparator<AdvElement>() {
			@Override
			public int compare(AdvElement a, AdvElement b) {
				return a.position < b.position ? -1 : (a.position == b.position ? 0 : 1);
			}
		});
	}

	/**
	 * Replaces the shown elements with the stored ones and refreshes each.
	 */
	public void refresh() {
		content.removeAllViews();
		for (AdvElement element : elements) {
			content.addView(element, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			element.refresh();
		}
	}
}
