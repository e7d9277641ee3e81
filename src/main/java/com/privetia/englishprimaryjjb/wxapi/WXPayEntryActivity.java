/*
 * Lets a logged-in user buy 学币 points with Alipay or WeChat Pay, and also serves as the activity
 * through which the WeChat SDK delivers pay results to the app's wxapi package. At start it
 * fetches the price list on a worker thread and shows it as a selectable grid. The pay button
 * reads the chosen price into money, fetches order data for the chosen channel and launches that
 * SDK. Every network call runs on its own thread and reports back through myHandler, which does
 * all UI updates. After a successful payment, doAddPointsInfo asks the server to credit the points
 * that shouldAddPoints computes, with one retry; the fields infoBean, payInfobean, money and
 * currentChannel carry state between these steps.
 */
package com.privetia.englishprimaryjjb.wxapi;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.privetia.englishprimary.BaseActivity;
import com.privetia.englishprimary.bean.ChangePointBean;
import com.privetia.englishprimary.bean.PayInfoBean;
import com.privetia.englishprimary.bean.PriceInfoBean;
import com.privetia.englishprimary.bean.SaleBean;
import com.privetia.englishprimary.common.BuilderDialog;
import com.privetia.englishprimary.common.CommonUtil;
import com.privetia.englishprimary.common.Constant;
import com.privetia.englishprimary.common.MyGridView;
import com.privetia.englishprimary.common.PrefUtil;
import com.privetia.englishprimary.more.LoginActivity;
import com.privetia.englishprimary.net.LoadDataManager;
import com.privetia.englishprimaryjjb.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Map;

/**
 * Implements IWXAPIEventHandler so that handleIntent in onCreate and onNewIntent can pass WeChat
 * responses to onResp; one onClick serves every clickable view, dispatched by view id.
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler, View.OnClickListener {

	/**
	 * Caches the views of one grid cell, stored as the cell's tag, so a recycled cell skips the
	 * findViewById lookups.
	 */
	static class ViewHolder {
		TextView yuanTv;
		TextView addTv;
		TextView valueTv;
		ImageView selectIv;
		ImageView huiIv;
	}
	/**
	 * Message codes for myHandler; each worker thread posts exactly one of them when it finishes,
	 * and handleMessage runs the matching UI step.
	 */
	private static final int SDK_PAY_FLAG = 100;
	
	private static final int MSG_SUCCESS = 0;
	private static final int MSG_NET_ERROR = 1;

	private static final int MSG_ADD_POINT_NULL = 19;
	private static final int MSG_ADD_POINT_ERROR = 20;
	private static final int MSG_ADD_POINT_NORMAL = 21;
	
	private static final int MSG_QUERY_POINT = 23;
	private static final int MSG_GET_PAYINFO_ERROR = 10;
	private static final int MSG_GET_PAYINFO_NORMAL = 11;

	private static final int MSG_GET_WX_INFO_ERROR = 31;
	private static final int MSG_GET_WX_INFO_NORMAL = 30;
	
	/**
	 * Payment kinds passed to showPopupWindow; these are not the same values as payKind, which
	 * uses 0 for Alipay and 1 for WeChat.
	 */
	private static final int KIND_ZHIFUBAO = 1;
	private static final int KIND_WEIXIN = 2;

    /**
     * Posted when a pay-info request returns no object at all; the handler treats it as a
     * connection timeout.
     */
    public static final int MSG_NULL = -1;

	private String currentChannel = "01"; // 默认支付宝支付
	private LoadDataManager loadManager;
	private TextView clickSelectTipTv;
	private MyGridView mListView;
	// 微信支付
	public static final String WX_APPID = "YOUR_WX_APPID";
	
	private IWXAPI api;

	/**
	 * Price list returned by the server; it is written on a worker thread and read on the main
	 * thread only after MSG_SUCCESS, and every later step indexes into its sale list.
	 */
	private PriceInfoBean infoBean;
	/**
	 * Order data for the current payment; its order number is needed when the result arrives, so
	 * it must be set before any pay SDK is launched.
	 */
	private PayInfoBean payInfobean;
	private ScrollView mScrollView;

	private TextView toLoginTextView;
	private LinearLayout payControlLayout;
	private RelativeLayout layoutZhifubao;
	private RelativeLayout layoutWeixin;
	private ImageView zhifubaoSelectIv;
	private ImageView weixinSelectIv;
	private TextView pointValueTv;
	/**
	 * Selected channel: 0 means Alipay, 1 means WeChat; refreshPayKind draws the matching radio
	 * icons.
	 */
	private int payKind;
	/**
	 * Index of the chosen sale entry, or -1 if none is chosen; the pay button refuses to proceed
	 * while it is -1.
	 */
	private int selectPosition = -1;

	/**
	 * Price of the entry being paid, in yuan; it is set in showPopupWindow and reused in the
	 * result callbacks and the retry to compute the points to credit.
	 */
	private int money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points);

		setTopbarTitle("获取学币");
		
		toLoginTextView = (TextView) findViewById(R.id.points_to_login);
		toLoginTextView.setOnClickListener(this);
		payControlLayout = (LinearLayout) findViewById(R.id.points_layout_pay_control);
		zhifubaoSelectIv = (ImageView) findViewById(R.id.zhifubao_check);
		weixinSelectIv = (ImageView) findViewById(R.id.weixin_check);

		// Alipay is selected by default, which matches the default currentChannel of "01".
		payKind=0;
		refreshPayKind();

		Bundle bundle = getIntent().getExtras();
		TextView coinTip01 = (TextView) findViewById(R.id.coin_tip01);
		TextView coinTip02 = (TextView) findViewById(R.id.coin_tip_value01);
		
		// The tip row is filled from the launch extras; with no extras the whole second coin row
		// is hidden.
		if(bundle != null) {
			coinTip01.setText(bundle.getString(Constant.EXTRA_POINTS_TIP));
			coinTip02.setText(bundle.getString(Constant.EXTRA_POINTS_TIP_VALUE));
		} else {
			findViewById(R.id.coin_layout02).setVisibility(View.GONE);
		}

		mListView = (MyGridView) findViewById(R.id.points_sale_listview);
		mListView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);// 设置列的比例
		mListView.setSelector(new ColorDrawable(0));
		clickSelectTipTv = (TextView) findViewById(R.id.points_sale_tip);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the visible children are repainted here; rows drawn later get their look
				// from selectPosition in getView.
				selectPosition = position;
				clickSelectTipTv.setText(infoBean.getSaleList().get(position).getPrice() + " 元");
				for (int i = 0; i < parent.getCount(); i++) {
					View v = parent.getChildAt(i);
					ImageView selectIv = (ImageView) v.findViewById(R.id.item_sale_select_iv);
					if (position == i) {
						selectIv.setImageResource(R.drawable.ic_radio_single_check_select);
						v.setBackgroundResource(R.drawable.board_green_corner_shape);
					} else {
						selectIv.setImageResource(R.drawable.ic_radio_single_check_normal);
						v.setBackgroundResource(R.drawable.board_white_corner_shape);
					}
				}
			}
		});

		loadManager = LoadDataManager.getInstance(this);

		layoutZhifubao = (RelativeLayout) findViewById(R.id.points_layout_zhifubao);
		layoutWeixin = (RelativeLayout) findViewById(R.id.points_layout_weixin);
		layoutZhifubao.setOnClickListener(this);
		layoutWeixin.setOnClickListener(this);

		mScrollView = (ScrollView) findViewById(R.id.points_scroll);
		// Hidden until the price list loads, so the user cannot pick from an empty grid.
		mScrollView.setVisibility(View.INVISIBLE);

		TextView refresh = (TextView) findViewById(R.id.points_question_refresh);
		refresh.setOnClickListener(this);
		refresh.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		refresh.getPaint().setAntiAlias(true);// 抗锯齿

		TextView conactQQ = (TextView) findViewById(R.id.points_question_qq);
		conactQQ.setOnClickListener(this);
		conactQQ.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		conactQQ.getPaint().setAntiAlias(true);// 抗锯齿

		pointValueTv = (TextView) findViewById(R.id.coin_value01);

		TextView tip01 = (TextView) findViewById(R.id.coin_title01);
		TextView temp = (TextView) findViewById(R.id.coin_value_temp);
		TextView tip02 = (TextView) findViewById(R.id.coin_tip01);
		TextView value = (TextView) findViewById(R.id.coin_tip_value01);

		TextView goPayTv = (TextView) findViewById(R.id.pay_commit);
		goPayTv.setOnClickListener(this);

		// The API must be created and registered before handleIntent so that a launch carrying a
		// WeChat pay result reaches onResp.
		api = WXAPIFactory.createWXAPI(this, WX_APPID, false);
        api.registerApp(WX_APPID);
        api.handleIntent(getIntent(), WXPayEntryActivity.this);
        
		showProgressDialog();
		// Loads the price list; the MSG_SUCCESS handler then fills the grid and reveals the scroll
		// view.
		doGetPriceInfo();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current, and handleIntent passes the new WeChat result to
		// onResp.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// errCode 0 means paid, and -2 means cancelled by the user; on success the points are
		// credited on channel "02" using the order number stored by pay_weixin.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == 0) {
				// 支付成功
				showProgressDialog("充值中，请稍候...");
				doAddPointsInfo("02", payInfobean.getOrderNumber(), money, shouldAddPoints(money), false);

			} else if (resp.errCode == -2) { // 用户取消
				Toast.makeText(this, "取消支付", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A non-null stored username counts as logged in; otherwise the pay controls are replaced
		// by a login link. This runs on every resume, so returning from LoginActivity updates the
		// screen.
		if (PrefUtil.getUsername(mContext) != null) {
			payControlLayout.setVisibility(View.VISIBLE);
			toLoginTextView.setVisibility(View.GONE);
			setPointShow(getPoints());
		} else {
			payControlLayout.setVisibility(View.GONE);
			toLoginTextView.setVisibility(View.VISIBLE);
		}

	}

	private void doGetPriceInfo() {
		showProgressDialog("请求中，请稍候...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The result goes into the field before the message is sent, so the handler can
				// read it; a null result is shown as a timeout, and a code other than 1 shows the
				// server message.
				infoBean = loadManager.getPriceInfoBean();
				if (infoBean == null) {
					myHandler.obtainMessage(MSG_NET_ERROR, "连接超时").sendToTarget();
				} else {
					if (infoBean.getCode() == 1) {
						myHandler.sendEmptyMessage(MSG_SUCCESS);
					} else {
						myHandler.obtainMessage(MSG_NET_ERROR, infoBean.getMsg()).sendToTarget();
					}
				}

			}
		}).start();
	}

	private void doGetPayInfo(final int value) {
		showProgressDialog("连接中，请稍候...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Always requests on channel "01"; the returned bean travels in msg.obj and only
				// becomes payInfobean on the main thread.
				PayInfoBean payInfoBean = loadManager.getPayInfoBean("01", value);
				if (payInfoBean == null) {
					myHandler.obtainMessage(MSG_NULL).sendToTarget();
				} else {
					if (payInfoBean.getCode() == 1) {
						myHandler.obtainMessage(MSG_GET_PAYINFO_NORMAL, payInfoBean).sendToTarget();
					} else {
						myHandler.obtainMessage(MSG_GET_PAYINFO_ERROR, payInfoBean.getMsg()).sendToTarget();
					}
				}

			}
		}).start();
	}

    /**
     * Failure count for the current crediting attempt; it is reset only when a call starts with
     * fromError false.
     */
    private int addPointFailedTime;
    
	private void doAddPointsInfo(final String channed, final String orderNumber, final int money, final int result, final boolean fromError) {
		showProgressDialog("充值中，请稍候...");
		// A retry passes fromError true so the count carries over; the MSG_ADD_POINT_NULL case
		// stops after the second failure.
		if (!fromError) {
			addPointFailedTime = 0;
		}
		currentChannel = channed;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sends the channel, order number, amount and points to credit. A null reply and a
				// code other than 1 both count as a failure.
				ChangePointBean changePointBean = loadManager.getAddPointBean(channed, orderNumber, money, result);
				if (changePointBean == null) {
					myHandler.obtainMessage(MSG_ADD_POINT_NULL).sendToTarget();
				} else {
					if (changePointBean.getCode() == 1) {
						myHandler.obtainMessage(MSG_ADD_POINT_NORMAL, changePointBean).sendToTarget();
                        // Clears any saved failed payment once the server confirms the credit, so
                        // a later recheck does not treat it as pending.
                        PrefUtil.save_PAY_FAILED_MONEY(mContext, 0);
                		PrefUtil.save_PAY_FAILED_ORDERNUMBER(mContext, null);
					} else {
						myHandler.obtainMessage(MSG_ADD_POINT_NULL).sendToTarget();
					}
				}
			}
		}).start();

	}

	private void setPointShow(int value) {
		pointValueTv.setText(value + "");
	}

	private void refreshPayKind() {
		// Any payKind other than 0 or 1 leaves the icons unchanged.
		if (payKind == 0) {
			zhifubaoSelectIv.setImageResource(R.drawable.ic_radio_single_check_select);
			weixinSelectIv.setImageResource(R.drawable.ic_radio_single_check_normal);
		} else if (payKind == 1) {
			zhifubaoSelectIv.setImageResource(R.drawable.ic_radio_single_check_normal);
			weixinSelectIv.setImageResource(R.drawable.ic_radio_single_check_select);
		}
	}
	
	/**
	 * Created when the activity is built, so it runs on the main thread; worker threads post here
	 * to touch views.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_NULL:
				stopProgressDialog();
				showToast("连接超时");
				break;
			case MSG_SUCCESS:
				stopProgressDialog();
				setPointShow(getPoints());

				// 服务器没有返回价格时，补一个1元的默认项
				if (infoBean != null) {
					// A missing or empty list gets one entry of 1 yuan with a sale factor of 1,
					// worth 50 points, so the grid and later indexing always have an item.
					if (infoBean.getSaleList() == null || infoBean.getSaleList().size() == 0) {
						SaleBean bean = new SaleBean();
						bean.setPrice(1);
						bean.setSale(1);
						ArrayList<SaleBean> list = new ArrayList<SaleBean>();
						list.add(bean);
						infoBean.setSaleList(list);
					}
				}

				// 默认选中倒数第二个
				if (infoBean.getSaleList().size() > 1) {
					// With four entries, index 2 is preselected. With a single entry nothing is
					// preselected and the user must tap it.
					selectPosition = infoBean.getSaleList().size() - 2;
					clickSelectTipTv.setText(infoBean.getSaleList().get(selectPosition).getPrice() + " 元");
				}
				// A new adapter is set only after the list and selectPosition are final, since
				// getView reads both.
				mListView.setAdapter(new ListViewAdapter());
				mScrollView.setVisibility(View.VISIBLE);
				break;
			case MSG_NET_ERROR:
				stopProgressDialog();
				if (msg.obj != null) {
					showToast(msg.obj.toString());
				}
				break;
			case MSG_GET_PAYINFO_NORMAL:
				stopProgressDialog();
				if (msg.obj != null) {
					payInfobean = (PayInfoBean) msg.obj;
					String info;
					// The server info is passed through CommonUtil.jiemi, and the result is used
					// as the Alipay order string.
					info = CommonUtil.jiemi(payInfobean.getInfo());
					pay_zhifubao(info);
				}
				break;
			case MSG_GET_PAYINFO_ERROR:
				stopProgressDialog();
				if (msg.obj != null) {
					showToast(msg.obj.toString());
				}
				break;
			case MSG_GET_WX_INFO_ERROR:
				stopProgressDialog();
				if (msg.obj != null) {
					showToast(msg.obj.toString());
				}
				break;
			case MSG_GET_WX_INFO_NORMAL:
				stopProgressDialog();
				// payInfobean was already set by pay_weixin on its worker thread; its PayReq opens
				// WeChat, and the outcome later comes back through onResp.
				currentChannel = "02";
				api.sendReq(payInfobean.getPayReq());
				break;
			case MSG_ADD_POINT_NORMAL:
				stopProgressDialog();
				if (msg.obj != null) {
					ChangePointBean changePointBean = (ChangePointBean) msg.obj;
					// The server's total is shown and stored, replacing the local count.
					setPointShow(changePointBean.getCountPoints());
					PrefUtil.savePoints(mContext, changePointBean.getCountPoints());
				}
				showToast("充值成功");
				break;
			case MSG_ADD_POINT_NULL:
				addPointFailedTime++;
                // The first failure triggers one more attempt with the same order; the second
                // saves the order number, amount and channel, so the dialog's recheck or the
                // refresh link can recover it.
                if(addPointFailedTime<2){
					doAddPointsInfo(currentChannel, payInfobean.getOrderNumber(), money, shouldAddPoints(money), true);
				} else {
					stopProgressDialog();
					PrefUtil.save_PAY_FAILED_ORDERNUMBER(mContext,  payInfobean.getOrderNumber());
					PrefUtil.save_PAY_FAILED_MONEY(mContext, money);
					PrefUtil.save_PAY_FAILED_CHANNEL(mContext, currentChannel);
                	showPayFailedDialog(getStringFromRes(R.string.point_failed));
                }
				break;
			case MSG_QUERY_POINT:
				stopProgressDialog();
				// Shows the stored points, which a successful recheck has just updated.
				setPointShow(PrefUtil.getPoints(mContext));
				break;
			case SDK_PAY_FLAG: {
				stopProgressDialog();
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					doAddPointsInfo("01", payInfobean.getOrderNumber(), money, shouldAddPoints(money), false);
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(WXPayEntryActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else if (TextUtils.equals(resultStatus, "6001")) {
			            Toast.makeText(WXPayEntryActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
					}else {
                        Toast.makeText(WXPayEntryActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};
	
	/**
	 * Grid adapter over infoBean's sale list; it shows each entry's price, bonus points and total
	 * points.
	 */
	class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (infoBean != null && infoBean.getSaleList() != null) {
				return infoBean.getSaleList().size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// The click listener reads infoBean directly, so no item object is needed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder hodler = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_sale_grid, parent, false);
				hodler = new ViewHolder();
				hodler.yuanTv = (TextView) convertView.findViewById(R.id.item_sale_tv_yuan);
				hodler.addTv = (TextView) convertView.findViewById(R.id.item_sale_tv_add);
				hodler.valueTv = (TextView) convertView.findViewById(R.id.item_sale_tv_pointresult);
				hodler.selectIv = (ImageView) convertView.findViewById(R.id.item_sale_select_iv);
				hodler.huiIv = (ImageView) convertView.findViewById(R.id.item_price_hui_iv);
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHolder) convertView.getTag();
			}

			// Each entry is worth price × 50 points, scaled by its sale factor.
			SaleBean saleBean = infoBean.getSaleList().get(position);
			hodler.yuanTv.setText(saleBean.getPrice() + "元");

			int value1 = saleBean.getPrice() * 50; // 1元=50学币
			// Example: price 30 and sale 1.2 give value1 1500 and value2 1800, so the cell shows
			// +300 and 1800学币; a sale of exactly 1 shows no bonus text.
			int value2 = (int) Math.round(saleBean.getPrice() * saleBean.getSale() * 50);
			int resultAdd = value2 - value1;
			if (resultAdd == 0) {
				hodler.addTv.setText("");
			} else {
				hodler.addTv.setText("+" + resultAdd);
			}
			hodler.valueTv.setText(value2 + "学币");
			hodler.huiIv.setVisibility(View.INVISIBLE);
			// A factor between 1 and 1.8 shows one badge, 1.8 or more shows the other, and 1 or
			// less keeps the badge hidden.
			if (saleBean.getSale() > 1 && saleBean.getSale() < 1.8) {
				hodler.huiIv.setVisibility(View.VISIBLE);
				hodler.huiIv.setImageResource(R.drawable.ic_price_hui);
			} else if (saleBean.getSale() >= 1.8) {
				hodler.huiIv.setVisibility(View.VISIBLE);
				hodler.huiIv.setImageResource(R.drawable.ic_price_hui02);
			}
			// Resets the cell to the unselected look first, because a recycled view may still show
			// a previous selection.
			hodler.selectIv.setImageResource(R.drawable.ic_radio_single_check_normal);
			convertView.setBackgroundResource(R.drawable.board_white_corner_shape);
			if (position == selectPosition) {
				hodler.selectIv.setImageResource(R.drawable.ic_radio_single_check_select);
				convertView.setBackgroundResource(R.drawable.board_price_select_corner_shape);
			}

			return convertView;
		}

	}
	
	/**
	 * payV2 blocks until the Alipay flow ends, so it runs on its own thread and posts the result
	 * map to myHandler as SDK_PAY_FLAG.
	 */
	public void pay_zhifubao(final String orderInfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(WXPayEntryActivity.this);
				Map<String, String> result = alipay.payV2(orderInfo, true);
				
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				myHandler.sendMessage(msg);
			}
		};
		
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	private void pay_weixin(final int money) {
		showProgressDialog("连接中，请稍候...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Writes the shared field directly from this thread. The request counts as ready
				// only if a PayReq is present; otherwise the server message is shown.
				payInfobean = loadManager.getPayInfoBean_wx(money);

				if (payInfobean == null) {
					myHandler.sendEmptyMessage(MSG_NULL);
				} else {
					if (payInfobean.getPayReq() != null) {
						myHandler.sendEmptyMessage(MSG_GET_WX_INFO_NORMAL);
					} else {
						myHandler.obtainMessage(MSG_GET_WX_INFO_ERROR, payInfobean.getMsg()).sendToTarget();
					}
				}

			}
		}).start();
	}
	

	@Override
	public void onClick(View v) {
		// The pay button checks that WeChat is installed (WeChat channel only) and that an amount
		// is chosen before starting the payment.
		switch (v.getId()) {
			case R.id.pay_commit:// 对话框
				if (payKind == 0) {// 支付宝支付通道
				if (selectPosition == -1) {
					showToast("请点击选择充值金额");
				} else {
					showPopupWindow(KIND_ZHIFUBAO);
					}
				} else if (payKind == 1) {// 微信支付通道
					if (!api.isWXAppInstalled()) {
						showToast("请先安装微信");
					} else {
						if (selectPosition == -1) {
							showToast("请点击选择充值金额");
						} else {
							showPopupWindow(KIND_WEIXIN);
						}
					}
				}
				break;
			case R.id.points_layout_weixin:
				// Only changes the selection; currentChannel is set later, when a payment actually
				// proceeds.
				payKind = 1;
				refreshPayKind();
				break;
			case R.id.points_layout_zhifubao:
				payKind = 0;
				refreshPayKind();
				break;
			case R.id.points_question_qq:
				BuilderDialog builderDialog = new BuilderDialog(mContext) {

					@Override
					public void positiveDo(Dialog dialog) {
					}
				};
				builderDialog.showForgetDialog(getResources().getString(R.string.pay_dialog_tip01), getResources().getString(R.string.pay_dialog_tip02));
				break;

			case R.id.points_question_refresh:
				showProgressDialog("刷新中，请稍候...", true);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Asks the server about payments that failed to credit; a code of 1
						// updates the stored points, and the display refreshes either way.
						ChangePointBean dao = loadManager.getCheckPayFailedBean();
                        if(dao!=null &&  dao.getCode()==1){
                        	PrefUtil.savePoints(mContext, dao.getCountPoints());
                        }
						myHandler.sendEmptyMessage(MSG_QUERY_POINT);
					}
				}).start();

				break;
			case R.id.points_to_login:
				gotoActivity(new Bundle(), LoginActivity.class, false);
				break;
		}
	}

    /**
     * Shown after both crediting attempts fail. The positive button runs the same server recheck
     * as the refresh link, and the cancel button opens customer contact through
     * CommonUtil.startQQ.
     */
    private void showPayFailedDialog(String content){
	    	BuilderDialog builderDialog = new BuilderDialog(mContext) {
				@Override
				public void positiveDo(Dialog dialog) {
					dialog.cancel();
					showProgressDialog("刷新中，请稍候...", true);
					new Thread(new Runnable() {
						@Override
						public void run() {
							ChangePointBean dao = loadManager.getCheckPayFailedBean();
	                        if(dao!=null &&  dao.getCode()==1){
	                        	PrefUtil.savePoints(mContext, dao.getCountPoints());
	                        }
							myHandler.sendEmptyMessage(MSG_QUERY_POINT);
						}
					}).start();
				}
			};
			builderDialog.setiCancelListener(new BuilderDialog.CancelListener() {
				
				@Override
				public void doCancel() {
					CommonUtil.startQQ(WXPayEntryActivity.this);
				}
			});
			
			builderDialog.show("提示", content, "刷新学币", "联系客服QQ", false);
	}
	
	private void showPopupWindow(final int kind) {
		// Despite its name this opens no window. It fixes money from the selected entry, then
		// starts the pay-info request for the given kind.
		money = infoBean.getSaleList().get(selectPosition).getPrice();
		if (kind == KIND_ZHIFUBAO) {
			doGetPayInfo(money);
		}
		if (kind == KIND_WEIXIN) {
			pay_weixin(money);
		}
	}
	
	/**
	 * Returns the points to credit for a price: the sale factor of the entry found in the list
	 * walk below, times money × 50, rounded.
	 */
	public int shouldAddPoints(int money) {
		// If the sale list is empty the factor stays 1, so 20 yuan gives 1000 points.
		double scale = 1.0f;
		// Takes the factor of the last entry whose price is at most money before the first higher
		// price; a money below the first price uses the first entry's factor. Example: prices 10,
		// 30, 50 with factors 1.0, 1.2, 1.5 and money 30 stop at index 2, which takes index 1's
		// factor of 1.2.
		for (int i = 0; i < infoBean.getSaleList().size(); i++) {
			SaleBean tempSale = infoBean.getSaleList().get(i);
			if (money >= tempSale.getPrice()) {
				if (money < tempSale.getPrice()) {
					continue;
				}
				scale = tempSale.getSale();
			} else {
				if(i == 0) {
					scale = tempSale.getSale();
				} else {
					scale = infoBean.getSaleList().get(i -1).getSale();
				}
				
				break;
			}
		}
		// Continuing that example: round(1.2 × 30 × 50) = 1800, the same total the grid cell
		// shows.
		int result = (int) Math.round(scale * money * 50);
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
