/*
 * Fragment that shows UnidentifiedListAdapter's items in a two-column vertical staggered grid
 * inside a swipe-to-refresh container. The fragment is passed to the adapter as its click
 * listener, so item taps come back through OnItemClick. Pulling to refresh only hides the spinner
 * and loads nothing.
 */
package com.fentaro.blescaleintegral.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentaro.blescaleintegral.AppContext;
import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.adapter.UnidentifiedListAdapter;
import com.fentaro.blescaleintegral.listener.CustomClickListener;
import com.fentaro.blescaleintegral.viewmapper.DeclareView;
import com.fentaro.blescaleintegral.viewmapper.ViewMapper;

public class UnidentifiedFragment extends Fragment implements CustomClickListener
{
    @DeclareView(id = R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @DeclareView(id = R.id.recyclerView)
    RecyclerView recyclerView;

    private UnidentifiedListAdapter mAdapter;

    /**
     * Both parameters are ignored. The result is a plain new instance.
     */
    public static UnidentifiedFragment newInstance(String param1, String param2)
    {
        UnidentifiedFragment fragment = new UnidentifiedFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_unidentified, container, false);
        ViewMapper.mapLayout(this, view);
        initLayout();
        // initLayout has just created and attached the adapter, so this asks the grid to lay out
        // its current items.
        mAdapter.notifyDataSetChanged();
        return view;
    }

    private void initLayout()
    {
        mAdapter = new UnidentifiedListAdapter(getActivity(), this);

        final StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(mAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The spinner is cleared as soon as it appears. No data is reloaded.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // 5 dp converted to pixels, used as the horizontal gap in the decoration below.
        final int padding = AppContext.dp2px(5);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // The first item gets no horizontal offset. After that, odd positions get the
                // padding on the left and even positions on the right. For example, position 1
                // gets left = padding, position 2 gets right = padding, and position 3 gets left =
                // padding again.
                if(parent.getChildPosition(view) != 0)
                {
                    if(parent.getChildPosition(view) % 2 != 0)
                    {
                        outRect.left = padding;
                        outRect.right = 0;
                    }
                    else
                    {
                        outRect.left = 0;
                        outRect.right = padding;
                    }
                }
                else
                {
                    outRect.left = 0;
                    outRect.right = 0;
                }
            }
        });
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void OnItemClick(View view)
    {
        switch (view.getId())
        {

        }
    }
}
