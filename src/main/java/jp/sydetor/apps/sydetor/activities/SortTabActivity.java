/*
 * Shows the tabs through SortTabAdapter in a vertical list, and lets an ItemTouchHelper drive the
 * reordering. Each step of a drag moves the item inside the adapter, and the end of a drag
 * broadcasts a reload to MainActivity.
 */
package jp.sydetor.apps.sydetor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import jp.sydetor.apps.sydetor.R;
import jp.sydetor.apps.sydetor.adapters.SortTabAdapter;

/**
 * Every stored tab with its check mark. A tap toggles a tab, a drag reorders them.
 */
public class SortTabActivity extends ToolbarActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, SortTabActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithToolbar(R.layout.app_bar_recycler_layout, "タブの並び替え");

        final SortTabAdapter adapter = new SortTabAdapter(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Drags go up and down only; the swipe directions are 0, so swiping is off.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                // During one drag this can run several times, once each time the dragged row
                // passes another, so the adapter has to apply every step to its own order;
                // returning true tells the helper the move took place.
                adapter.move(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // This runs when the interaction on a row ends, so one broadcast is sent per
                // finished drag rather than one per step.
                super.clearView(recyclerView, viewHolder);
                // A finished drag reloads the home tabs, as a tap does.
                sendBroadcast(new Intent(MainActivity.BROADCAST_RELOAD_MAIN_TAB));
            }

            // Never called, because no swipe direction is enabled.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(recyclerView);
    }
}
