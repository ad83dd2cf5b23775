/*
 * Stateless static helpers used across the app's screens for display formatting and basket
 * arithmetic. They share no state and need no call order, and the three font helpers all go
 * through one recursive setter.
 */
package evnelia.com.evnelia.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnenix.core.model.Company;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.evnelia.util.Constants;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;

public class Util {

    /**
     * The amount as money in the app's locale, for example "£12.50".
     */
    public static String convertStringCurrencyFomatter(Context context, Company company, double amount) {
        return NumberFormat.getCurrencyInstance(Constants.LOCALE).format(amount);
    }

    /**
     * The digits 0-9 written as Persian digits.
     */
    public static String toPersianNumber(String text) {
        StringBuilder persian = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Each ASCII digit is moved onto U+06F0..U+06F9 by its offset from '0', so '7' becomes
            // U+06F7; every other character passes through unchanged.
            persian.append(c >= '0' && c <= '9' ? (char) ('\u06F0' + c - '0') : c);
        }
        return persian.toString();
    }

    public static int dpAsPixels(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 5 dp at density 1.5 is 7.5,
        // plus 0.5 gives 8 px rather than 7.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int toDp(Context context, int dp) {
        return dpAsPixels(context, dp);
    }

    /**
     * The basket's total: each line's product price and option prices times its quantity.
     */
    public static double getTotalPrice(Collection<OrderItem> orderItems) {
        double total = 0;
        for (OrderItem orderItem : orderItems) {
            // A missing product price counts as zero, as does an option with no option or no
            // price. For example a 2.50 product with a 0.50 option and quantity 8 adds (2.50 +
            // 0.50) × 8 = 24.0, and an empty collection gives 0.
            double price = orderItem.getProduct().getPrice() != null ? orderItem.getProduct().getPrice().doubleValue() : 0;
            if (orderItem.getOrderItemOptions() != null) {
                for (OrderItemOption orderItemOption : orderItem.getOrderItemOptions()) {
                    if (orderItemOption.getOption() != null && orderItemOption.getOption().getPrice() != null) {
                        price += orderItemOption.getOption().getPrice().doubleValue();
                    }
                }
            }
            total += price * orderItem.getQuantity();
        }
        return total;
    }

    /**
     * Drops from the picks the sub-options of the option that a single-choice slot held, so that
     * a new pick in that slot does not order the old pick's sub-options.
     */
    public static void removeChildOptions(Collection<OrderItemOption> picks, OrderItemOption slot) {
        if (slot == null || slot.getOption() == null) {
            return;
        }
        // Removing while looping over a copy avoids a ConcurrentModificationException on picks; a
        // pick is dropped when its parent option's id equals the slot's option id.
        for (OrderItemOption pick : new ArrayList<>(picks)) {
            if (pick.getParentOption() != null && pick.getParentOption().getId().equals(slot.getOption().getId())) {
                picks.remove(pick);
            }
        }
    }

    public static void overrideFonts(Context context, View view) {
        setTypeface(view, Typeface.SANS_SERIF);
    }

    public static void overrideFontsBodoni(Context context, View view) {
        setTypeface(view, Typeface.SERIF);
    }

    public static void overrideFontsBaskerville(Context context, View view) {
        setTypeface(view, Typeface.create(Typeface.SERIF, Typeface.ITALIC));
    }

    private static void setTypeface(View view, Typeface typeface) {
        // ViewGroups are walked recursively so nested text gets the font too. Any TextView
        // subclass, such as a Button or EditText, is changed as well, and other views are left
        // alone.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setTypeface(((ViewGroup) view).getChildAt(i), typeface);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
    }
}
