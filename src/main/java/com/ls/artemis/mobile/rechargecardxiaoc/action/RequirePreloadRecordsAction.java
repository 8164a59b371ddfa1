/*
 * Loads the current card's preload records into a list adapter on a worker thread and reports
 * success or failure. doAction notifies the listener, then builds the adapter from the inherited
 * institutionCode and card number, or from nulls when no card has been read. It posts message 100
 * with a Constant.PRECHARGE_RESULT code, and the handler maps that code to onReadSucc or
 * onReadFailed on the thread that created the object.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.action;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ls.artemis.mobile.rechargecardxiaoc.adapter.RechargeGasPreloadInfoAdapter;
import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkConnection;
import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkNConnectionConstant;
import com.ls.artemis.mobile.rechargecardxiaoc.use.OnReadPreloadInfoInterface;
import com.ls.artemis.mobile.rechargecardxiaoc.widget.Constant;

public class RequirePreloadRecordsAction extends BaseAction {
    private Context context;
    private RechargeGasPreloadInfoAdapter adapter;

    private OnReadPreloadInfoInterface infoInterface;

    public RequirePreloadRecordsAction(Context context, OnReadPreloadInfoInterface infoInterface) {
        this.context = context;
        this.infoInterface = infoInterface;
    }

    private void initAdapter() {
        if (cardInfo != null) {
            Log.i("cardnum", cardInfo.getCardNo());
            adapter = new RechargeGasPreloadInfoAdapter(context, null, null);
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // A null obj is ignored, and then the listener gets no result call.
                    if (msg.obj == null) {
                        break;
                    }
                    switch ((Integer) msg.obj) {
                        case Constant.PRECHARGE_RESULT_SUCC:
                            infoInterface.onReadSucc();
                            break;
                        case Constant.PRECHARGE_RESULT_FAIL:
                            infoInterface.onReadFailed();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * There is no busy flag, so each call starts a new thread and replaces adapter; the last
     * assignment decides what getAdapter returns.
     */
    public void doAction() {
        infoInterface.onReading();

        new Thread() {
            public void run() {
                if(cardInfo != null) {
                    adapter = new RechargeGasPreloadInfoAdapter(context, institutionCode, cardInfo.getCardNo());
                } else {
                    adapter = new RechargeGasPreloadInfoAdapter(context, null, null);
                }

                Message msg = new Message();
                msg.what = 100;

                // No rows with networkRequireState -1 give 1. Rows, or no rows from a request that
                // did not fail, give 0.
                if (adapter.getCount() == 0 && NetworkConnection.networkRequireState == NetworkNConnectionConstant.NETWORK_STATE_FAILED) {
                    msg.obj = Constant.PRECHARGE_RESULT_FAIL;
                } else {
                    msg.obj = Constant.PRECHARGE_RESULT_SUCC;
                }

                handler.sendMessage(msg);
            };
        }.start();
    }

    /**
     * Returns null until a doAction thread has built an adapter, because the constructor builds
     * none.
     */
    public RechargeGasPreloadInfoAdapter getAdapter() {
        return adapter;
    }
}
