package unnamed;

import android.content.Context;

public class DisplayUtils {

    public static int dpToPx(Context context, int dp) {
        // Rounded, so 1 dp at density 1.5 gives 2 px, not 1.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
