/*
 * Manages a standard item edit form, working from the area type, country and business type values.
 * On load, and when any of those three fields changes, it shows or hides the country and
 * fixed-item fields. A shown field is required, and a hidden one is cleared and made optional. A
 * change of area type or country looks up one enabled monthly calculation frequency for that area
 * and writes its id into calfrequency. The calfrequency picker is also limited by country, and
 * records whose enable value is not "2" keep number, business type and fixed item locked.
 */
package kd.swc.hsbs.formplugin.web.basedata.standarditem;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.cal.helper.CalFrequencyFilterHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

public class StandardItemEdit extends SWCDataBaseEdit implements BeforeF7SelectListener {

	/**
	 * 业务类型字段
	 */
	private final static String BIZTYPE_KEY="biztype";
	/**
	 * 业务类型=1：固定项
	 */
	private static final String BIZTYPE_ASSIGN="1";
	/**
	* 固定字段
	 */
	private static final String FIXEDITEM_KEY = "fixeditem";
	/**
	 * 地区字段
	 */
	private final static String AREATYPE_KEY="areatype";
	/**
	 * 地区=2：特定地区
	 */
	private static final String AREATYPE_ASSIGN="2";

	/**
	* 国家字段
	 */
	private final static String COUNTRY_KEY="country";

	/**
	 * Hiding a field sets it to null in the model, so the dirty flag is cleared after the toggles;
	 * otherwise a freshly opened record would count as changed.
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		initFiledEdit();
		setCountryFiledVisible();
		setFixeditemFiledVisible();
		this.getModel().setDataChanged(false);
	}
	@Override
	public void registerListener(EventObject e) {
		BasedataEdit frequency=this.getView().getControl("calfrequency");
		frequency.addBeforeF7SelectListener(this);
	}

	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		String name = args.getProperty().getName();
		switch (name) {
		// There is no break here, so an area type change falls through to the frequency lookup.
		// Visibility runs first, so a country cleared by the toggle is already null when
		// setCalFrequency reads it.
		case AREATYPE_KEY:
			setCountryFiledVisible();
		case COUNTRY_KEY:
			setCalFrequency();
			break;
		case BIZTYPE_KEY:
			setFixeditemFiledVisible();
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		String fieldKey = evt.getProperty().getName();
		switch (fieldKey) {
		case "calfrequency":
			DynamicObject country = (DynamicObject) getModel().getValue(COUNTRY_KEY);
			String areaType = (String) getModel().getValue(AREATYPE_KEY);
			// Area type "2" needs a country before a frequency can be picked. Without one, the
			// picker is cancelled and a tip is shown.
			if (SWCStringUtils.equals(AREATYPE_ASSIGN, areaType) && country == null) {
				evt.setCancel(true);
				this.getView().showTipNotification(
						ResManager.loadKDString("请先维护国家地区", "StandardItemEdit_0", "swc-hsbs-formplugin", new Object[0]));
				return;
			}
			// With no country, the helper gets 0L. Otherwise it gets the country's primary key,
			// which is cast and so must be a Long.
			if (country == null) {
				CalFrequencyFilterHelper.setCalFrequencyFilter(evt, 0L);
			} else {
				CalFrequencyFilterHelper.setCalFrequencyFilter(evt, (Long) country.getPkValue());
			}
			break;
		}
	}
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		String opKey=args.getOperateKey();
		if(SWCStringUtils.equals(opKey,"unaudit")) {
			this.getView().updateView();
		}
	}

	private void initFiledEdit(){
		String enable = this.getModel().getDataEntity().getString("enable");
		// Any enable value other than "2", null included, locks these fields, and nothing in this
		// form unlocks them.
		if (!SWCStringUtils.equals(enable,"2")){
			this.getView().setEnable(Boolean.FALSE, "number");
			this.getView().setEnable(Boolean.FALSE, BIZTYPE_KEY);
			this.getView().setEnable(Boolean.FALSE, FIXEDITEM_KEY);
		}
	}
	/**
	 * 根据地区类型设置国家字段visible
	 */
	private void setCountryFiledVisible() {
		String areatype = this.getModel().getDataEntity().getString(AREATYPE_KEY);
		FieldEdit countryItem =getControl(COUNTRY_KEY);
		// Any area type other than "2", null included, hides the country, clears its value and
		// drops the requirement.
		if (SWCStringUtils.equals(areatype, AREATYPE_ASSIGN)) {
			this.getView().setVisible(Boolean.TRUE, COUNTRY_KEY);
			countryItem.setMustInput(true);
		} else {
			this.getView().setVisible(Boolean.FALSE, COUNTRY_KEY);
			this.getModel().setValue(COUNTRY_KEY,null);
			countryItem.setMustInput(false);
		}
	}
	/**
	 * 根据业务类型设置固定项字段visible
	 */
	private void setFixeditemFiledVisible() {
		String biztype = this.getModel().getDataEntity().getString(BIZTYPE_KEY);
		FieldEdit fixedItem =getControl(FIXEDITEM_KEY);
		if (SWCStringUtils.equals(biztype, BIZTYPE_ASSIGN)) {
			this.getView().setVisible(Boolean.TRUE, FIXEDITEM_KEY);
			fixedItem.setMustInput(true);
		} else {
			this.getView().setVisible(Boolean.FALSE, FIXEDITEM_KEY);
			this.getModel().setValue(FIXEDITEM_KEY,null);
			fixedItem.setMustInput(false);
		}
	}
	/**
	 * 设置算薪频率
	 */
	private void setCalFrequency(){
		String areaType = (String) getModel().getValue(AREATYPE_KEY);
		QFilter filter=null;
		// Area type "1" matches frequencies by area type alone. Every other value needs a country;
		// with none, calfrequency is cleared and no query runs.
		if(SWCStringUtils.equals("1",areaType)){
			filter = new QFilter("areatype", "=", "1");
		}else{
			DynamicObject country = (DynamicObject) getModel().getValue(COUNTRY_KEY);
			if (country == null) {
				getModel().setValue("calfrequency",null);
				return;
			}
			filter = new QFilter("country", "=", country.getLong("id"));
			filter.and(new QFilter("areatype","=","2"));
		}
		// For example, area type "2" with country id 100 queries areatype "2", country 100, enable
		// "1" and type MONTH. The returned id, or null when nothing matches, goes into
		// calfrequency.
		filter.and(new QFilter("enable","=","1"));
		filter.and(new QFilter("type","=","MONTH"));
		SWCDataServiceHelper helper=new SWCDataServiceHelper("hsbs_calfrequency");
		DynamicObject calfFrequency = (DynamicObject )helper.queryOriginalOne("id",new QFilter[]{filter});
		if(calfFrequency==null){
			getModel().setValue("calfrequency",null);
		}else{
			getModel().setValue("calfrequency",calfFrequency.getLong("id"));
		}
	}
}
