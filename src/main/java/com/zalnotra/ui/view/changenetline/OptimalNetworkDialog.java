/*
 * Dialog that lists candidate servers and reports the one the user confirms. setData stores the
 * list and the current server name. initView wires the close and confirm buttons and prepares the
 * list, and initData builds the adapter only if a list was already supplied, so setData has to run
 * before initData for any rows to appear. Clicking a row only records serviceInfo. Confirming
 * calls the callback only when both a callback and a recorded row exist, and it dismisses the
 * dialog in every case.
 */
package com.zalnotra.ui.view.changenetline;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.R;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.ui.dialog.BaseFragmentDialog;

import java.util.List;

public class OptimalNetworkDialog extends BaseFragmentDialog implements View.OnClickListener {
    private OptimalNetworkAdapter adapter;
    private RecyclerView recyclerView;
    private CallBack callBack;
    private List<ServiceBean> mServices;
    /**
     * Stays null until a row is clicked, so confirming without a click just closes the dialog.
     */
    private ServiceBean serviceInfo;
    private String serviceName;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Dims the content behind the dialog to 30 percent darkness.
        params.dimAmount = 0.3f;
        window.setAttributes(params);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.tk_optimal_network_dialog;
    }

    @Override
    protected void resolveBundle(Bundle bundle) {
    }

    @Override
    protected void initView(View view) {
        // The scaling key is "CourseDialog" followed by the root view id.
        ScreenScale.scaleView(view, "CourseDialog" + view.getId());
        view.findViewById(R.id.tk_iv_close).setOnClickListener(v -> {
            dismiss();
        });
        view.findViewById(R.id.tk_btn_ok).setOnClickListener(v -> {
            if (callBack != null && serviceInfo != null) {
                callBack.ChangeNetLine(serviceInfo);
            }
            dismiss();
        });


        recyclerView = view.findViewById(R.id.tk_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    protected void initData() {
        if (mServices != null) {
            adapter = new OptimalNetworkAdapter(getContext(), mServices, serviceName);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            adapter.setOnItemClickListener((baseAdapter, view, position) -> {
                // Ignores a click position that falls past the end of the list.
                if (position < mServices.size()) {
                    serviceInfo = mServices.get(position);
                }
            });
        }
    }

    /**
     * If the adapter does not exist yet, the values are only stored for initData. Once it exists,
     * only the highlighted name is pushed into it and every row is redrawn.
     */
    public void setData(List<ServiceBean> services, String serviceName) {
        mServices = services;
        this.serviceName = serviceName;
        if (adapter != null) {
            adapter.serviceName = serviceName;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Receives the server the user confirmed.
     */
    public interface CallBack {
        void ChangeNetLine(ServiceBean serviceBean);
    }
}
