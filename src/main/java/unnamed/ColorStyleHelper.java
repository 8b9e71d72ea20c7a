/*
 * Resolves a color from a spec that holds either a direct color value or a color resource id, and
 * applies it to a text view or a gradient drawable. A value of 0 means no direct color and a
 * resource id of -1 means no resource. A direct value takes precedence over a resource. When
 * neither is set, each method falls back in its own way: a default color, a supplied default state
 * list, or leaving the drawable unchanged.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

public class ColorStyleHelper {
	public int colorValue = 0;
	public int colorResId = -1;

	public static int resolveColor(ColorSpec colors, Context context, final int colorAttr, final int defaultResId)
	{
		if(colors == null)
			return DefaultColors.getDefaultColor(colorAttr, defaultResId, context);

		// A resource id is resolved only while no value is cached, and the result is written back
		// into the spec, so later calls reuse it. A resource that resolves to 0 is treated as
		// unset and falls through to the default below.
		if(colors.colorValue == 0 && colors.colorResId != -1)
		{
			colors.colorValue = ContextColors.getColor(context, colors.colorResId);
		}

		if(colors.colorValue != 0)
		{
			return colors.colorValue;
		}
		else
		{
			return DefaultColors.getDefaultColor(colorAttr, defaultResId, context);
		}
	}

	public static void applyTextColor(final ColorSpec colors, final TextView toBeColored,
	                                  final ColorStateList defState)
	{
		if(colors == null)
		{
			if(toBeColored != null && defState != null)
			{
				toBeColored.setTextColor(defState);
			}
		}
		else if(toBeColored != null)
		{
			if(colors.colorValue != 0)
			{
				toBeColored.setTextColor(colors.colorValue);
			}
			else if(colors.colorResId != -1)
			{
				Context mContext = toBeColored.getContext();
				toBeColored.setTextColor(ContextColors.getColor(mContext, colors.colorResId));
			}
			else
			{
				if(defState != null)
				{
					toBeColored.setTextColor(defState);
				}
			}
		}
	}

	public static void applyBackgroundColor(final ColorSpec colors, final Context context,
                                    GradientDrawable toBeColored)
	{
		// With no spec at all, the fill is reset to 0. With a spec that sets neither a value nor a
		// resource, the drawable keeps its current color.
		if(colors == null)
		{
			if(toBeColored != null)
			{
				toBeColored.setColor(0);
			}
		}
		else if(toBeColored != null)
		{
			if(colors.colorValue != 0)
			{
				toBeColored.setColor(colors.colorValue);
			}
			else if(colors.colorResId != -1)
			{
				toBeColored.setColor(ContextColors.getColor(context, colors.colorResId));
			}
		}
	}
}
