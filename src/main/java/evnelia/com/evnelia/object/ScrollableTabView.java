/*
 * Builds a strip of TextView tabs that scrolls sideways, inside one LinearLayout, the single child
 * a HorizontalScrollView holds. setTabTitles rebuilds the strip, and each tab's click calls
 * setSelectedIndex with notify on. That recolours every tab and then calls the TabListener if one
 * is set. After a rebuild no tab is selected until setSelectedIndex is called.
 */
package evnelia.com.evnelia.object;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlarex.R;

import java.util.List;

/**
 * A row of tabs that scrolls sideways; a tap selects a tab and tells the TabListener.
 */
public class ScrollableTabView extends HorizontalScrollView {

    public interface TabListener {
        void onClick(int position);
    }

    private final LinearLayout tabs;
    private TabListener tabListener;

    public ScrollableTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs);
    }

    /**
     * Puts one tab per title, laid out from the right when isRtl.
     */
    public void setTabTitles(List<String> titles, boolean isRtl) {
        tabs.removeAllViews();
        tabs.setLayoutDirection(isRtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        for (int i = 0; i < titles.size(); i++) {
            // Copied into a final local so each click handler keeps its own index rather than
            // sharing the loop variable.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            // 12 dp turned into pixels, for example 24 px at density 2.0, and used on all four
            // sides.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedIndex(position, true);
                }
            });
            tabs.addView(tab);
        }
    }

    public void setTabListener(TabListener tabListener) {
        this.tabListener = tabListener;
    }

    public int getTabCount() {
        return tabs.getChildCount();
    }

    /**
     * Marks the tab at index as selected and, when notify is true, tells the listener.
     */
    public void setSelectedIndex(int index, boolean notify) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            // An index outside 0..count-1, such as -1, clears every tab, and with notify on it is
            // still passed to the listener as it is.
            tab.setSelected(i == index);
            tab.setTextColor(getResources().getColor(i == index ? R.color.colorPrimary : R.color.grey));
        }
        if (notify && tabListener != null) {
            tabListener.onClick(index);
        }
    }
}
