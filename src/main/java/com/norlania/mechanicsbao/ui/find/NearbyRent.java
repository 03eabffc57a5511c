/*
 * Shows a Baidu map centred on the device's location and places a marker for each nearby rental
 * listing fetched from a backend. onCreate reads the category id from the intent, wires the header
 * buttons and marker taps, then starts a LocationClient that reports a fix about every second.
 * Each fix updates the my-location indicator, recentres the map once on the first fix, stores the
 * coordinates and posts them with the category and page to the server. A successful response is
 * parsed into IndexMaiCheEntity objects and handed to initOverlay, which clears the map and
 * redraws every marker, while the map view follows the activity's pause, resume and destroy calls.
 */
package com.norlania.mechanicsbao.ui.find;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.norlania.mechanicsbao.R;
import com.norlania.mechanicsbao.base.BaseActivity;
import com.norlania.mechanicsbao.entity.IndexMaiCheEntity;
import com.norlania.mechanicsbao.net.NetworkUtil;
import com.norlania.mechanicsbao.tools.FileTools;
import com.norlania.mechanicsbao.tools.LogTools;
import com.king.photo.util.MyToast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.rong.imkit.RongIM;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyRent extends BaseActivity{
	/**
	 * Category id from the "typeID" intent extra, sent as catid; 0 means the extra was absent.
	 */
	private int typeID;
	/**
	 * Null until the first usable response; each such response replaces it with a new list.
	 */
	private ArrayList<IndexMaiCheEntity> listSellDatas;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Marker mMarker;
	/**
	 * One MarkerOptions reused for every listing: after the first creation only its position
	 * changes, and each addOverlay call takes the position it holds at that moment.
	 */
	private MarkerOptions ooA;
	/**
	 * 发布自己当前的经纬度
	 */
	private double longla;
	private double latla;
	/**
	 * 当前定位的图标
	 */
	private BitmapDescriptor myCurrentMarker;
	BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_mark);
	/**
	 * Sent as pagenow; this class never changes it from 1.
	 */
	private int pagenum=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listSellDatas=null;
		setContentView(R.layout.activity_nearby_rent);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		
		typeID=getIntent().getIntExtra("typeID", 0);
		// finish() only schedules the close, so the rest of onCreate still runs, including
		// starting location.
		if (typeID==0) {
			NearbyRent.this.finish();
		}
		ImageView head_left=(ImageView) findViewById(R.id.head_left);
		TextView head_right=(TextView) findViewById(R.id.head_right);
		TextView head_cent=(TextView) findViewById(R.id.head_cent);
		head_right.setText("消息");
		head_cent.setText("附近的出租");
		
		head_left.setVisibility(View.VISIBLE);
		head_right.setVisibility(View.VISIBLE);
		
		head_right.setOnClickListener(this);
		head_left.setOnClickListener(this);
		myCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_red);
		// A tap toasts the marker's title, which initOverlay sets to the listing's place;
		// returning true consumes the tap.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				MyToast.showToast(NearbyRent.this, marker.getTitle());
				return true;
			}
		});
		// Must run after myCurrentMarker is loaded, because the location configuration uses that
		// icon.
		Location();
	}
	@Override
	public void onClick(View v) {
		  super.onClick(v);
		  switch (v.getId()) {
		case R.id.head_left:
			onBackPressed();
			break;
		case R.id.head_right:
			// The conversation list opens only when an IM instance exists; otherwise the tap does
			// nothing.
			if (RongIM.getInstance() != null)
				RongIM.getInstance().startConversationList(this);
			break;
		default:
			break;
		}
	}
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;

			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(0)
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Only the first fix animates the camera to zoom 14, so later fixes do not pull the
			// view back while the user pans.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(ll).zoom((float) 14.0);
				mBaiduMap
						.animateMapStatus(MapStatusUpdateFactory
								.newMapStatus(builder.build()));
			}
			
			longla = location.getLongitude();
			latla = location.getLatitude();
			
			// With a 1000 ms scan span this sends a new request roughly every second, and each
			// successful reply redraws the markers.
			GetPoiNearBy();
		}
	}

	/**
	 * 普通定位 这个类是定位的核心类，提供客户端的开启，关闭，定位请求的方法
	 */
	LocationClient mLocClient;
	boolean isFirstLoc = true;
	public MyLocationListenner myListener = new MyLocationListenner();

	private void Location() {

		// The my-location layer has to be enabled before setMyLocationData in the listener has any
		// visible effect.
		mBaiduMap.setMyLocationEnabled(true);

		mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(
						MyLocationConfiguration.LocationMode.NORMAL, false, myCurrentMarker));
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setIsNeedAddress(true);
		option.setScanSpan(1000);// 定位间隔1000毫秒
		option.disableCache(false);// 不禁用缓存定位
		mLocClient.setLocOption(option);
		mLocClient.start();

	}

	public void initOverlay(){
		// Removes the previous batch of markers and any open info window before drawing the new
		// list.
		mBaiduMap.clear();
		for (int i = 0; i < listSellDatas.size(); i++) {
			  // The entity's latitude and longitude come from the "lat" and "long" JSON fields,
			  // set explicitly during parsing.
			  LatLng llA = new LatLng(listSellDatas.get(i).getLatla(),listSellDatas.get(i).getLong());
			  String add = listSellDatas.get(i).getPlace();
			  if (ooA == null){
				  ooA = new MarkerOptions().position(llA).icon(bd)
							.zIndex(4).draggable(true);
			  } else{
				  ooA.position(llA);
			  }
				mMarker = (Marker) (mBaiduMap.addOverlay(ooA));
				mMarker.setTitle(add);
				// showInfoWindow displays one window at a time, so after the loop only the last
				// listing's window stays open.
				showLocation(mMarker);
			
		}
	}
	
	
	
	private void showLocation(Marker marker) {
		double lat = marker.getPosition().latitude;
		double longt = marker.getPosition().longitude;
	
		View view = LayoutInflater.from(this).inflate(R.layout.pop_layout,
				null);
		TextView tv = (TextView) view.findViewById(R.id.location_tips);
		LatLng pt = new LatLng(lat, longt);
		tv.setText("出租 卡特");
		Log.d("dd", lat+"--"+longt);
		InfoWindow.OnInfoWindowClickListener listener = null;
			listener = new InfoWindow.OnInfoWindowClickListener() {
				public void onInfoWindowClick() {
					mBaiduMap.hideInfoWindow();
				}
			};

		// The -50 y offset lifts the window above the point so it does not cover the marker.
		InfoWindow mInfoWindow = new InfoWindow(view, pt, -50); 
		 //显示InfoWindow
		mBaiduMap.showInfoWindow(mInfoWindow);
	}
	
	 @Override
	    protected void onPause() {
	        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
	        mMapView.onPause();
	        super.onPause();
	    }
	    
	    @Override
	    protected void onResume() {
	        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
	        mMapView.onResume();
	        super.onResume();
	    }
	    
	    @Override
	    protected void onDestroy() {
	        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
	        mLocClient.stop();
	        mMapView.onDestroy();
	        mMapView = null;
	        super.onDestroy();
	        // The marker icon is recycled only after the map that used it is destroyed.
	        bd.recycle();
	    }

	    private void GetPoiNearBy() {
			// When offline no request is made and the map keeps whatever markers it already has.
			if (NetworkUtil.isOnline(this)) {
				AsyncHttpClient httpClient = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("catid", typeID);
				params.put("pagenow", pagenum);
				params.put("long", longla);
				params.put("lat", latla);
				
				httpClient.setConnectTimeout(5000);
				httpClient.post(this,
						"http://backend.example/index.php?m=mmapi&c=sale&a=get_pub",
						params, new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {

								ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
										responseBody);
								String resc = null;
								try {
									resc = FileTools
											.inputStream2String(byteArrayInputStream);
								} catch (IOException e) {
									LogTools.showlog("IndexMaiChe解析错误");
								}
								// If stream conversion failed, this falls back to decoding the raw
								// bytes with the platform charset.
								if (resc == null) {
									LogTools.showlog("IndexMaiChe解析错误");
									try {
										resc = new String(responseBody);
									} catch (Exception e) {
										LogTools.showlog("IndexMaiChe解析错误");
									}
								}
								// Bodies of 13 characters or fewer, such as "[]", count as no
								// results; the list and markers stay as they were.
								if (resc.equals("") || resc.length() <= 13) {
								
								} else {
									listSellDatas = new ArrayList<IndexMaiCheEntity>();
									try {
										JSONArray array = new JSONArray(resc);
										for (int i = 0; i < array.length(); i++) {
											JSONObject jsonObject2 = array
													.getJSONObject(i);
											Gson gson = new Gson();
											// hdimg is taken out before Gson mapping and set back
											// afterwards as a plain string; a missing hdimg, long
											// or lat field throws JSONException and abandons the
											// whole batch.
											String hdimg=jsonObject2.getString("hdimg");
											double long1=jsonObject2.getDouble("long");
											double latla1=jsonObject2.getDouble("lat");
											
											if (hdimg!=null) {
												jsonObject2.remove("hdimg"); 
											}
											IndexMaiCheEntity baseEntitys = gson
													.fromJson(jsonObject2.toString(),
															IndexMaiCheEntity.class);
											baseEntitys.setHdimg(hdimg);
											baseEntitys.setLong(long1);
											baseEntitys.setLatla(latla1);
											listSellDatas.add(baseEntitys);
										}
									
										// Runs only once every item has parsed; if an exception
										// occurs partway, the list holds only part of the batch
										// and no redraw happens.
										initOverlay();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								
								}
							}

							// Failures are ignored; markers from the last successful response
							// remain on the map.
							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								
							}
						});
			}
		}
}
