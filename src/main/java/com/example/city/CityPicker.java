/*
 * Builds a two-wheel province and city chooser from two parallel static tables, where CITIES[i]
 * lists the cities of PROVINCES[i], so both arrays must keep the same length and order. Turning
 * the province wheel refills the city wheel with that province's row and resets it to its first
 * entry. getCity_string joins the two current selections with a space.
 */
package com.example.city;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/** Province / city picker made of two wheels; getCity_string() gives "省 市". */
public class CityPicker extends LinearLayout {

	private static final String[] PROVINCES = { "北京市", "天津市", "上海市", "重庆市", "河北省",
			"山西省", "内蒙古自治区", "辽宁省", "吉林省", "黑龙江省", "江苏省", "浙江省", "安徽省",
			"福建省", "江西省", "山东省", "河南省", "湖北省", "湖南省", "广东省", "广西壮族自治区",
			"海南省", "四川省", "贵州省", "云南省", "西藏自治区", "陕西省", "甘肃省", "青海省",
			"宁夏回族自治区", "新疆维吾尔自治区" };

	/**
	 * Row i belongs to PROVINCES[i]. Every row must be non-empty, because showCities sets the city
	 * wheel's max value to row length - 1.
	 */
	private static final String[][] CITIES = {
			{ "东城区", "西城区", "朝阳区", "海淀区", "丰台区", "通州区" },
			{ "和平区", "河西区", "南开区", "滨海新区" },
			{ "黄浦区", "徐汇区", "浦东新区", "闵行区", "嘉定区" },
			{ "渝中区", "江北区", "沙坪坝区", "九龙坡区", "万州区" },
			{ "石家庄市", "唐山市", "保定市", "邯郸市", "廊坊市" },
			{ "太原市", "大同市", "长治市", "临汾市" },
			{ "呼和浩特市", "包头市", "鄂尔多斯市", "赤峰市" },
			{ "沈阳市", "大连市", "鞍山市", "锦州市" },
			{ "长春市", "吉林市", "四平市", "延边朝鲜族自治州" },
			{ "哈尔滨市", "齐齐哈尔市", "大庆市", "牡丹江市" },
			{ "南京市", "苏州市", "无锡市", "徐州市", "常州市" },
			{ "杭州市", "宁波市", "温州市", "金华市", "绍兴市" },
			{ "合肥市", "芜湖市", "蚌埠市", "安庆市" },
			{ "福州市", "厦门市", "泉州市", "漳州市" },
			{ "南昌市", "赣州市", "九江市", "上饶市" },
			{ "济南市", "青岛市", "烟台市", "潍坊市", "临沂市" },
			{ "郑州市", "洛阳市", "开封市", "新乡市", "南阳市" },
			{ "武汉市", "宜昌市", "襄阳市", "荆州市" },
			{ "长沙市", "株洲市", "湘潭市", "衡阳市", "岳阳市" },
			{ "广州市", "深圳市", "佛山市", "东莞市", "珠海市" },
			{ "南宁市", "柳州市", "桂林市", "玉林市" },
			{ "海口市", "三亚市", "儋州市" },
			{ "成都市", "绵阳市", "德阳市", "南充市", "宜宾市" },
			{ "贵阳市", "遵义市", "六盘水市", "毕节市" },
			{ "昆明市", "曲靖市", "玉溪市", "大理白族自治州" },
			{ "拉萨市", "日喀则市", "林芝市" },
			{ "西安市", "宝鸡市", "咸阳市", "榆林市" },
			{ "兰州市", "天水市", "酒泉市" },
			{ "西宁市", "海东市", "海西蒙古族藏族自治州" },
			{ "银川市", "石嘴山市", "吴忠市" },
			{ "乌鲁木齐市", "克拉玛依市", "喀什地区", "伊犁哈萨克自治州" } };

	private NumberPicker provincePicker, cityPicker;

	public CityPicker(Context context) {
		super(context);
		init(context);
	}

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		provincePicker = new NumberPicker(context);
		cityPicker = new NumberPicker(context);
		// Blocking descendant focus keeps each wheel's inner text field from taking focus, so
		// values change only by scrolling.
		provincePicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		cityPicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		// Width 0 with weight 1 on both wheels makes them share the row equally.
		LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		addView(provincePicker, params);
		addView(cityPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		provincePicker.setMinValue(0);
		provincePicker.setMaxValue(PROVINCES.length - 1);
		provincePicker.setDisplayedValues(PROVINCES);
		provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				showCities(newVal);
			}
		});
		// Fills the city wheel for province 0, which the province wheel shows before any change
		// event fires.
		showCities(0);
	}

	private void showCities(int province) {
		// The old displayed values are cleared before the range changes. Otherwise, moving from a
		// 3-city row to a 6-city row would let the wider range index past the shorter old array.
		cityPicker.setDisplayedValues(null);
		cityPicker.setMinValue(0);
		cityPicker.setMaxValue(CITIES[province].length - 1);
		cityPicker.setDisplayedValues(CITIES[province]);
		// Resetting to the first city keeps the value inside the new row's range, e.g. a value of
		// 4 would not fit a 3-city row.
		cityPicker.setValue(0);
	}

	public String getCity_string() {
		// Both wheels are read at call time. The city value indexes the current province's row,
		// and showCities keeps it in range.
		int province = provincePicker.getValue();
		return PROVINCES[province] + " " + CITIES[province][cityPicker.getValue()];
	}
}
