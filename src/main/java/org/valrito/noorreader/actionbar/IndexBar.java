/*
 * Title bar whose children come from XML. After inflation it applies the app font to the title and
 * forwards clicks on its close and search views to the CommandListener as their view ids. Clicks
 * are ignored while no listener is set. setTitle accepts either a string resource id or literal
 * text, and both forms need onFinishInflate to have run, since titleView is null until then.
 */
package org.valrito.noorreader.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.valrito.noorreader.R;

import unnamed.CommandListener;
import unnamed.ViewUtils;

public class IndexBar extends RelativeLayout {

    private TextView titleView;
    private CommandListener commandListener;

    public IndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = findViewById(R.id.title);
        ViewUtils.setFont(titleView);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commandListener != null) {
                    commandListener.onCommand(v.getId());
                }
            }
        };

        findViewById(R.id.close).setOnClickListener(clickListener);
        findViewById(R.id.search).setOnClickListener(clickListener);
    }

    public void setCommandListener(CommandListener commandListener) {
        this.commandListener = commandListener;
    }

    public void setTitle(int title) {
        titleView.setText(title);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
