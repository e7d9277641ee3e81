/*
 * Shows a list of priced point-purchase tiers, lets a logged-in user pick one and pay with either
 * Alipay or WeChat, then reports the paid order to the server so the points balance is credited.
 * Each network call runs on a new thread and posts a message to myHandler, which is where the UI
 * gets updated. The order of steps is: load the price list, select a tier, request pay info, run
 * the SDK payment, then call doAddPointsInfo. The fields payInfobean, money and currentChannel
 * carry one payment from its request to its credit step, and on into the retry and saved-failure
 * path. The activity also receives WeChat payment results as its IWXAPIEventHandler.
 */
package com.privetia.englishprimaryjjb.wxapi;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.privetia.englishprimary.common.MyListView;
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

public class WXPayEntryActivityTTT extends BaseActivity implements
		View.OnClickListener, IWXAPIEventHandler {
	public static final String WX_APPID = "YOUR_WX_APP_ID";
	private IWXAPI api;

	/**
	 * Posted by the pay-info workers when the loader returns null; the handler shows it as a
	 * connection timeout.
	 */
	public static final int MSG_NULL = -1;

	/** ~~~ SDK_PAY_FLAG ==> 支付宝支付～～～ */
	private static final int SDK_PAY_FLAG = 100;
	/**
	 * ~~~ MSG_GET_PAYINFO_ERROR ==> 获取支付宝调用信息失败
	 * MSG_GET_PAYINFO_NORMAL ==> 获取成功
	 * MSG_ADD_POINT_NORMAL ==> 上传充值学币成功／ KIND_ZHIFUBAO ==> 1支付宝/
	 * 2微信／ MSG_QUERY_POINT ==> 刷新学币
	 */
	private static final int MSG_GET_PAYINFO_ERROR = 10,
			MSG_GET_PAYINFO_NORMAL = 11,
			MSG_ADD_POINT_NULL = 19, MSG_ADD_POINT_ERROR = 20,
			MSG_ADD_POINT_NORMAL = 21, KIND_ZHIFUBAO = 1, KIND_WEIXIN = 2,
			MSG_QUERY_POINT = 23, MSG_GET_WX_INFO_NORMAL = 30,
			MSG_GET_WX_INFO_ERROR = 31;
	
	/**
	 * Channel of the payment being credited: "01" on the Alipay path, "02" on the WeChat path. The
	 * retry and saved-failure branches reuse it, so it must match the order held in payInfobean.
	 */
	private String currentChannel = "01";

	/** hanlder消息 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The raw values 0 (price list loaded) and 1 (price list error) come from
			// doGetPriceInfo and sit beside the named constants.
			switch (msg.what) {
			case MSG_NULL:
				stopProgressDialog();
				showToast("连接超时");
				break;
			case MSG_GET_WX_INFO_NORMAL:
				stopProgressDialog();
				currentChannel = "02";
				// payInfobean was filled by pay_weixin's worker before this message was sent;
				// sendReq hands the request to WeChat, and the outcome comes back later through
				// onResp.
				api.sendReq(payInfobean.getPayReq());
				break;
			case MSG_GET_WX_INFO_ERROR:
				stopProgressDialog();
				if (msg.obj != null) {
					showToast(msg.obj.toString());
				}
				break;
			case 0:
				stopProgressDialog();
				setPointShow(getPoints());
				// A missing or empty tier list is replaced by one tier with price 1 and sale 1.0,
				// so the adapter and shouldAddPoints always have a tier to read.
				if (infoBean!=null&&(infoBean.getSaleList()==null||infoBean.getSaleList().size()==0)) {
					SaleBean saleBean = new SaleBean();
					saleBean.setPrice(1);
					saleBean.setSale(1.0);
					ArrayList<SaleBean> saleList = new ArrayList<SaleBean>();
					saleList.add(saleBean );
					infoBean.setSaleList(saleList );
				}
				// Preselects the second-to-last tier, e.g. 4 tiers gives index 2. With a single
				// tier, selectPosition keeps its old value (-1 on first load), so the user must
				// tap a tier before paying.
				if(infoBean.getSaleList().size()>1){
					selectPosition = infoBean.getSaleList().size()-2;
					clickSelectTipTv.setText(infoBean.getSaleList().get(selectPosition).getPrice()+" 元");
				}
				mListView.setAdapter(new ListViewAdapter());
				mScrollView.setVisibility(View.VISIBLE);
				break;
			case 1:
				stopProgressDialog();
				if (msg.obj != null) {
					showToast(msg.obj.toString());
				}
				break;
			case MSG_GET_PAYINFO_ERROR:
				stopProgressDialog();
				if (msg.obj != null) {
					showToast(msg.obj.toString());
				}
				break;
			case MSG_ADD_POINT_NULL:
				// 不统计
				addPointFailedTime++;
				if (addPointFailedTime < 2) {
					doAddPointsInfo(currentChannel, payInfobean.getOrderNumber(),
							money, shouldAddPoints(money), true);
				} else {
					stopProgressDialog();
					PrefUtil.save_PAY_FAILED_ORDERNUMBER(mContext,
							payInfobean.getOrderNumber());
					PrefUtil.save_PAY_FAILED_MONEY(mContext, money);
					PrefUtil.save_PAY_FAILED_CHANNEL(mContext, currentChannel);
					showPayFailedDialog(getStringFromRes(R.string.point_failed));
				}
				break;
			case MSG_GET_PAYINFO_NORMAL:
				stopProgressDialog();
				if (msg.obj != null) {
					// The field is replaced only here for Alipay; the decoded info string is what
					// pay_zhifubao passes to the SDK.
					payInfobean = (PayInfoBean) msg.obj;
					String info = CommonUtil.jiemi(payInfobean.getInfo());
					pay_zhifubao(info);
				}
				break;
			case MSG_QUERY_POINT:
				// 获取当前学币数量
				stopProgressDialog();
				setPointShow(PrefUtil.getPoints(mContext));
				break;
			case MSG_ADD_POINT_NORMAL:
				// 统计
				stopProgressDialog();
				if (msg.obj != null) {
					ChangePointBean bean = (ChangePointBean) msg.obj;
					setPointShow(bean.getCountPoints());
					PrefUtil.savePoints(mContext, bean.getCountPoints());
				}
				showToast("充值成功");
				break;
			case SDK_PAY_FLAG: {
				stopProgressDialog();
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// Per the toasts below, "9000" is treated as paid and triggers crediting on
				// channel "01", "8000" as awaiting confirmation, "6001" as cancelled, and any
				// other status as failure.
				if (TextUtils.equals(resultStatus, "9000")) {
				    // 统计
					doAddPointsInfo("01", payInfobean.getOrderNumber(), money,
					        shouldAddPoints(money),false);
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(WXPayEntryActivityTTT.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "6001")) {
					Toast.makeText(WXPayEntryActivityTTT.this, "支付取消",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(WXPayEntryActivityTTT.this, "支付失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			}
		}
	};

	private LoadDataManager loadManager;

	private PriceInfoBean infoBean;

	private MyListView mListView;

	private TextView clickSelectTipTv;

	/**
	 * Index into infoBean's sale list; -1 means nothing is chosen, and onClick refuses to pay in
	 * that state.
	 */
	private int selectPosition = -1;

	/**
	 * 0 selects Alipay and 1 selects WeChat; these differ from KIND_ZHIFUBAO and KIND_WEIXIN,
	 * which showPopupWindow uses.
	 */
	private int payKind;

	private RelativeLayout layoutZhifubao, layoutWeixin;

	private ImageView zhifubaoSelectIv, weixinSelectIv;

	private TextView toLoginTextView;

	private LinearLayout payControlLayout;

	private ScrollView mScrollView;

	private PayInfoBean payInfobean;

	/**
	 * Price of the chosen tier, set by showPopupWindow. It is reused when crediting and when
	 * recording a failed credit.
	 */
	private int money;

	/**
	 * Number of failed credit attempts for the current order, read by the MSG_ADD_POINT_NULL
	 * branch.
	 */
	private int addPointFailedTime;

	private TextView pointValueTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_points);
		setTopbarTitle("获取学币");
		// 去登录页面
		toLoginTextView = (TextView) findViewById(R.id.points_to_login);
		toLoginTextView.setOnClickListener(this);
		payControlLayout = (LinearLayout) findViewById(R.id.points_layout_pay_control);
		// 支付宝选择
		zhifubaoSelectIv = (ImageView) findViewById(R.id.zhifubao_check);
		weixinSelectIv = (ImageView) findViewById(R.id.weixin_check);
		// Alipay is the default method until the user taps the WeChat row.
		payKind = 0;
		refreshPayKind();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// 有提示语说明
			String pointTip = bundle.getString(Constant.EXTRA_POINTS_TIP);
			((TextView) findViewById(R.id.coin_tip01)).setText(pointTip);

			String pointTipValue = bundle
					.getString(Constant.EXTRA_POINTS_TIP_VALUE);
			((TextView) findViewById(R.id.coin_tip_value01))
					.setText(pointTipValue);
		} else {
			// Without extras, the explanatory tip view is hidden but keeps its space.
			findViewById(R.id.point_tip_temp_tv).setVisibility(View.INVISIBLE);
		}

		mListView = (MyListView) findViewById(R.id.points_sale_listview);
		clickSelectTipTv = (TextView) findViewById(R.id.points_sale_tip);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 当前点击项 高亮显示
				selectPosition = position;
				// Updates the visible rows' radio icons directly instead of rebuilding the
				// adapter; getView applies the same selectPosition rule when rows are redrawn.
				clickSelectTipTv.setText(infoBean.getSaleList()
						.get(position).getPrice()
						+ " 元");
				for (int i = 0; i < parent.getCount(); i++) {
					ImageView selectIv = (ImageView) parent.getChildAt(i)
							.findViewById(R.id.item_sale_select_iv);
					if (position == i) {
						selectIv.setImageResource(R.drawable.ic_radio_single_check_select);
					} else {
						selectIv.setImageResource(R.drawable.ic_radio_single_check_normal);
					}

				}
			}
		});
		loadManager = LoadDataManager.getInstance(this);
		// 支付宝
		layoutZhifubao = (RelativeLayout) findViewById(R.id.points_layout_zhifubao);
		layoutWeixin = (RelativeLayout) findViewById(R.id.points_layout_weixin);
		layoutZhifubao.setOnClickListener(this);
		layoutWeixin.setOnClickListener(this);

		mScrollView = (ScrollView) findViewById(R.id.points_scroll);
		// Stays hidden until message 0 shows it, so the user never sees an empty tier list.
		mScrollView.setVisibility(View.INVISIBLE);
		// 刷新学币/付费帮助
		TextView zhuxiao = (TextView) findViewById(R.id.points_question_refresh);
		zhuxiao.setOnClickListener(this);
		zhuxiao.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		zhuxiao.getPaint().setAntiAlias(true);
		TextView question = (TextView) findViewById(R.id.points_question_qq);
		question.setOnClickListener(this);
		question.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		question.getPaint().setAntiAlias(true);
		pointValueTv = (TextView) findViewById(R.id.coin_value01);
		// 立即兑换
		findViewById(R.id.pay_commit).setOnClickListener(this);
		
		// The API is set up before handleIntent so a WeChat result delivered with the launching
		// intent reaches onResp.
		api = WXAPIFactory.createWXAPI(this, WX_APPID, false);
		api.registerApp(WX_APPID);
		api.handleIntent(getIntent(), this);

		showProgressDialog();
		doGetPriceInfo();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current, and handleIntent dispatches a WeChat result delivered
		// to the running instance to onResp.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	// 微信支付
	@Override
	public void onReq(BaseReq req) {
	}

	// 微信支付
	@Override
	public void onResp(BaseResp resp) {
		// Only pay-type responses are acted on. Error code 0 credits the order on channel "02"
		// using payInfobean and money from the request, and -2 is shown as a cancel.
		if(resp.getType()==ConstantsAPI.COMMAND_PAY_BY_WX){
			if (resp.errCode == 0) {// 支付成功
			    showProgressDialog("充值中，请稍候...");
                doAddPointsInfo("02", payInfobean.getOrderNumber(),
                        money, shouldAddPoints(money), false);
			} else if (resp.errCode == -2) {// 取消支付
				Toast.makeText(this, "取消支付", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rechecked on every resume, so returning from LoginActivity swaps the login link for the
		// pay controls.
		if (PrefUtil.getUsername(mContext) != null) {
			payControlLayout.setVisibility(View.VISIBLE);
			toLoginTextView.setVisibility(View.GONE);
			setPointShow(getPoints());
		} else {
			payControlLayout.setVisibility(View.GONE);
			toLoginTextView.setVisibility(View.VISIBLE);
		}
	}

	// 获取套餐列表
	private void doGetPriceInfo() {
		showProgressDialog("请求中，请稍候...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Assigned on the worker thread. A null result is reported with what 1 and a
				// timeout text; code 1 sends what 0; any other code sends what 1 with the server
				// message.
				infoBean = loadManager.getPriceInfoBean();
				if (infoBean == null) {
					myHandler.obtainMessage(1, "连接超时").sendToTarget();
				} else {
					if (infoBean.getCode() == 1) {
						myHandler.sendEmptyMessage(0);
					} else {
						myHandler.obtainMessage(1, infoBean.getMsg())
								.sendToTarget();
					}
				}
			}
		}).start();
	}

	/**
	 * 支付宝 获取支付宝支付的参数
	 */
	private void doGetPayInfo(final int value) {
		showProgressDialog("连接中，请稍候...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Local variable shadowing the field; the field is set only when
				// MSG_GET_PAYINFO_NORMAL is handled.
				PayInfoBean payInfobean = loadManager.getPayInfoBean("01", value);
				if (payInfobean == null) {
					myHandler.obtainMessage(MSG_NULL).sendToTarget();
				} else {
					if (payInfobean.getCode() == 1) {
						myHandler.obtainMessage(MSG_GET_PAYINFO_NORMAL,
								payInfobean).sendToTarget();
					} else {
						myHandler.obtainMessage(MSG_GET_PAYINFO_ERROR,
								payInfobean.getMsg()).sendToTarget();
					}
				}
			}
		}).start();
	}
	
    /**
     * 上传充值学币
     */
    private void doAddPointsInfo(final String channel,
    		final String orderNumber, final int money, final int points, final boolean retry) {
        showProgressDialog("充值中，请稍候...");
        // A fresh payment resets the failure counter, while the handler's retry passes true so the
        // count keeps growing to its limit.
        if (!retry) {
            addPointFailedTime = 0;
        }
        // 统计用途
        currentChannel = channel;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null result and a non-1 code both post MSG_ADD_POINT_NULL, so they share the
                // retry path.
                ChangePointBean bean = loadManager.getAddPointBean(channel,
                        orderNumber, money, points);
                if (bean == null) {
                    myHandler.obtainMessage(MSG_ADD_POINT_NULL).sendToTarget();
                } else {
                    if (bean.getCode() == 1) {
                        myHandler.obtainMessage(MSG_ADD_POINT_NORMAL, bean)
                                .sendToTarget();
                        // 把上次支付失败的信息清空
                        PrefUtil.save_PAY_FAILED_MONEY(mContext, 0);
                        PrefUtil.save_PAY_FAILED_ORDERNUMBER(mContext, null);
                        try {
                            // Runs after the success message is posted, and its exceptions are
                            // swallowed, so this statistics call cannot change the outcome the
                            // user sees.
                            loadManager.getTongjiBean("pageenprjjb02",
                                    money);
                        } catch (Exception e) {
                        }
                    } else {
                        myHandler.obtainMessage(MSG_ADD_POINT_NULL)
                                .sendToTarget();
                    }
                }
            }
        }).start();
    }

	/**
	 * 设置当前学币
	 * 
	 */
	private void setPointShow(int value) {
		pointValueTv.setText(value + "");
	}

	/** 更新支付选择显示 */
	private void refreshPayKind() {
		// Any payKind other than 0 or 1 leaves both icons unchanged.
		if (payKind == 0) {
			zhifubaoSelectIv
					.setImageResource(R.drawable.ic_radio_single_check_select);
			weixinSelectIv
					.setImageResource(R.drawable.ic_radio_single_check_normal);
		} else if (payKind == 1) {
			zhifubaoSelectIv
					.setImageResource(R.drawable.ic_radio_single_check_normal);
			weixinSelectIv
					.setImageResource(R.drawable.ic_radio_single_check_select);
		}
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void pay_zhifubao(final String payInfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(WXPayEntryActivityTTT.this);
				// 调用支付接口，获取支付结果
				Map<String, String> result = alipay.payV2(payInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				myHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 微信
	 * 
	 * */
		private void pay_weixin(final int money) {
            showProgressDialog("连接中，请稍候...");
			new Thread(new Runnable() {
				@Override
				public void run() {
                    // The field is assigned here on the worker. Success is judged by a non-null
                    // pay request rather than by a code, and the handler then sends that request.
                    payInfobean = loadManager.getPayInfoBean_wx(money);
					if (payInfobean == null) {
						myHandler.sendEmptyMessage(MSG_NULL);
					} else {
						if (payInfobean.getPayReq()!= null) {
							myHandler.sendEmptyMessage(MSG_GET_WX_INFO_NORMAL);
						} else {
							myHandler.obtainMessage(MSG_GET_WX_INFO_ERROR,
									payInfobean.getMsg()).sendToTarget();
						}
					}
				}
			}).start();
		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_commit:
			// 充值
			if (payKind == 0) {
				if (selectPosition == -1) {
					showToast("请点击选择充值金额");
					return;
				}
				showPopupWindow(KIND_ZHIFUBAO);
			} else if (payKind == 1) {
				if (!api.isWXAppInstalled()) {
                    showToast("请先安装微信");
                    return;
                }
				if (selectPosition == -1) {
					showToast("请点击选择充值金额");
					return;
				}
				showPopupWindow(KIND_WEIXIN);
			}
			break;
		case R.id.points_layout_zhifubao:
			payKind = 0;
			refreshPayKind();
			break;
		case R.id.points_layout_weixin:
			payKind = 1;
			refreshPayKind();
			break;
		case R.id.points_question_qq:
			// 付费帮助
			new BuilderDialog(mContext) {
				@Override
				public void positiveDo(Dialog dialog) {
				}
			}.showForgetDialog(
					getResources().getString(R.string.pay_dialog_tip01),
					getResources().getString(R.string.pay_dialog_tip02));
			break;
		case R.id.points_question_refresh:
			showProgressDialog("刷新中，请稍候...", true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A failed or missing response still posts MSG_QUERY_POINT, which then shows
					// whatever points are already in preferences.
					ChangePointBean bean = loadManager.getCheckPayFailedBean();
					if (bean != null) {
						if (bean.getCode() == 1) {
							PrefUtil.savePoints(mContext, bean.getCountPoints());
						}
					}
					myHandler.sendEmptyMessage(MSG_QUERY_POINT);
				}
			}).start();
			break;
		case R.id.points_to_login:
			gotoActivity(new Bundle(), LoginActivity.class, false);
			break;
		default:
			break;
		}
	}

	private void showPayFailedDialog(String showTip) {
		BuilderDialog builderDialog = new BuilderDialog(mContext) {
			@Override
			public void positiveDo(Dialog dialog) {
				// The positive button runs the same refresh as the refresh link; cancel opens QQ
				// via CommonUtil.
				dialog.cancel();
				showProgressDialog("刷新中，请稍候...", true);
				new Thread(new Runnable() {
					@Override
					public void run() {
						ChangePointBean bean = loadManager
								.getCheckPayFailedBean();
						if (bean != null) {
							if (bean.getCode() == 1) {
								PrefUtil.savePoints(mContext,
										bean.getCountPoints());
							}
						}
						myHandler.sendEmptyMessage(MSG_QUERY_POINT);
					}
				}).start();
			}
		};
		builderDialog.setiCancelListener(new BuilderDialog.CancelListener() {

			@Override
			public void doCancel() {
				CommonUtil.startQQ(WXPayEntryActivityTTT.this);
			}
		});
		// The false flag and the two button labels are passed on to BuilderDialog's show.
		builderDialog.show("提示", showTip, "刷新学币", "联系客服QQ", false);
	}

	/**
	 * 按所选金额发起支付
	 * 
	 * @param kind 1支付宝 2微信
	 */
	private void showPopupWindow(int kind) {
		// Fixes money from the selected tier before the flow starts, so the later credit step uses
		// this price even if the selection changes meanwhile.
		money = infoBean.getSaleList().get(selectPosition).getPrice();
		if (kind == KIND_ZHIFUBAO) {
			// 支付宝
			doGetPayInfo(money);
		}
		if (kind == KIND_WEIXIN) {
			// 微信
			pay_weixin(money);
		}
	}

	// 根据价格 获取应该充值的学币
	public int shouldAddPoints(int value) {
		// Starts at 1.0 and, when prices ascend, ends at the sale of the last tier priced at or
		// below value. With tiers 10/1.0 and 50/1.5 and value 60, the sale becomes 1.5 and the
		// result is 1.5*60*50 = 4500. With value 5, the first tier's sale is used: 1.0*5*50 = 250.
		double saleValue = 1;
		for (int i = 0; i < infoBean.getSaleList().size(); i++) {
			SaleBean saleBean = infoBean.getSaleList().get(i);
			if (value < saleBean.getPrice()) {
				if (i == 0) {
					saleValue = saleBean.getSale();
				} else {
					saleValue = infoBean.getSaleList().get(i - 1).getSale();
				}
				break;
			} else if (value >= saleBean.getPrice()) {
				saleValue = saleBean.getSale();
			}
		}
		// The cast truncates toward zero.
		return (int) (saleValue * value * 50);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int count = 0;
			// Returns 0 when the list has not loaded, so setting the adapter early shows no rows.
			if(infoBean!=null&&infoBean.getSaleList()!=null){
				count = infoBean.getSaleList().size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_sale_list, parent, false);
				holder = new ViewHolder();
				holder.yuanTv = (TextView) convertView
						.findViewById(R.id.item_sale_tv_yuan);
				holder.chengTv = (TextView) convertView
						.findViewById(R.id.item_sale_tv_cheng);
				holder.addTv = (TextView) convertView
						.findViewById(R.id.item_sale_tv_add);
				holder.valueTv = (TextView) convertView
						.findViewById(R.id.item_sale_tv_pointresult);
				holder.selectIv = (ImageView) convertView
						.findViewById(R.id.item_sale_select_iv);
				holder.huiIv = (ImageView) convertView
						.findViewById(R.id.item_price_hui_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SaleBean saleBean = infoBean.getSaleList().get(position);
			holder.yuanTv.setText(saleBean.getPrice() + "元");

			// Base points are price times 50, and point2 applies the sale. For price 30 and sale
			// 1.5, that gives 1500 and 2250, so the bonus text is "+750"; a sale of 1.0 leaves the
			// bonus text empty.
			int chengNum = saleBean.getPrice() * 50;
			holder.chengTv.setText(chengNum + "");
			int point1 = saleBean.getPrice() * 50;
			int point2 = (int) (saleBean.getPrice() * saleBean.getSale() * 50);
			int current = point2 - point1;
			if (current == 0) {
				holder.addTv.setText("");
			} else {
				holder.addTv.setText("+" + current);
			}

			holder.valueTv.setText(point2 + "学币");
			holder.huiIv.setVisibility(View.INVISIBLE);
			// Sale above 1 and below 1.8 shows the first badge, 1.8 or more shows the second, and
			// 1.0 or less keeps it hidden.
			if (saleBean.getSale() > 1 && saleBean.getSale() < 1.8) {
				holder.huiIv.setVisibility(View.VISIBLE);
				holder.huiIv.setImageResource(R.drawable.ic_price_hui);
			} else if (saleBean.getSale() >= 1.8) {
				holder.huiIv.setVisibility(View.VISIBLE);
				holder.huiIv.setImageResource(R.drawable.ic_price_hui02);
			}

			// Reset before the check because recycled rows keep the previous row's icon.
			holder.selectIv
					.setImageResource(R.drawable.ic_radio_single_check_normal);
			if (position == selectPosition) {
				holder.selectIv
						.setImageResource(R.drawable.ic_radio_single_check_select);
			}

			return convertView;
		}

	}

	/**
	 * Holds one row's views in its tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView yuanTv, chengTv, valueTv, addTv;
		ImageView huiIv;
		ImageView selectIv;
	}

}
