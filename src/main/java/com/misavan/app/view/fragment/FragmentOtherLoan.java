/*
 * Shows one of three product lists in a pull-to-refresh ListView, chosen by the key_fragment
 * argument. onCreate settles the loan type, onCreateView attaches a ProductListAdapter, and
 * initPtr posts an automatic refresh whose handler calls loadData. loadData picks the LoanApi call
 * that matches the type, and its callback moves the returned list into the adapter or shows a
 * toast on failure.
 */
package com.misavan.app.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.misavan.app.R;
import com.misavan.app.config.AppPrefs;
import com.misavan.app.network.LoanApi;
import com.misavan.app.bean.ProductBean;
import com.misavan.app.view.adapter.ProductListAdapter;
import com.misavan.app.view.widget.pull2refresh.PtrFrameLayout;
import com.misavan.app.view.widget.pull2refresh.PtrMetialFrameLayout;
import com.misavan.app.view.widget.pull2refresh.RefreshChecker;
import com.misavan.app.view.widget.pull2refresh.RefreshHandler;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FragmentOtherLoan extends Fragment {
    private PtrMetialFrameLayout ptrLayout;

    private ListView listView;

    private ProductListAdapter adapter;

    private String loanType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null){
            loanType = bundle.getString("key_fragment");
        }

        // A missing or empty argument defaults to LOAN_TYPE_BALANCE.
        if (TextUtils.isEmpty(loanType)){
            loanType = "LOAN_TYPE_BALANCE";
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loan_other,null);

        initPtr(view);

        listView = (ListView) view.findViewById(R.id.loan_other_list);

        adapter = new ProductListAdapter(getActivity());
        listView.setAdapter(adapter);

        return view;
    }

    private void initPtr(View view){
        // Uses the same hot_ptr id as the hot-loan tab's layout.
        ptrLayout = (PtrMetialFrameLayout) view.findViewById(R.id.hot_ptr);
        // Posting the refresh means it runs after setPtrHandler below has installed the handler
        // that calls loadData.
        ptrLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrLayout.autoRefresh(true);
            }
        }, 100);

        ptrLayout.setPtrHandler(new RefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return RefreshChecker.check(frame, content,header);
            }
        });
    }

    private void loadData(){
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppPrefs.getInstance(getActivity()).getBaseUrl()).addConverterFactory(GsonConverterFactory.create()).build();
        LoanApi loanApi = retrofit.create(LoanApi.class);
        Call<List<ProductBean>> productCall ;
        // LOAN_TYPE_RATE selects getRate. Any type other than balance or rate, including an
        // unknown string, falls through to getPay.
        if ("LOAN_TYPE_BALANCE".equals(loanType)){
            productCall = loanApi.getBalance();
        }else if ("LOAN_TYPE_RATE".equals(loanType)){
            productCall = loanApi.getRate();
        }else {
            productCall = loanApi.getPay();
        }

        productCall.enqueue(new Callback<List<ProductBean>>() {
            @Override
            public void onResponse(Call<List<ProductBean>> call, Response<List<ProductBean>> response) {
                // Stopped first so the indicator ends whatever happens with the body.
                ptrLayout.refreshComplete();
                try {
                    // A null body leaves the current list in place, because setProducts ignores
                    // null.
                    adapter.setProducts(response.body());
                    adapter.notifyDataSetChanged();
                }catch (Exception e){
                    showToast("出了点小问题^_^");
                }
            }

            @Override
            public void onFailure(Call<List<ProductBean>> call, Throwable t) {
                ptrLayout.refreshComplete();
                showToast("暂无数据^_^");
            }
        });
    }

    private void showToast(String msg){
        // The callback can arrive after the fragment has detached, when getActivity is null. In
        // that case no toast is shown.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
