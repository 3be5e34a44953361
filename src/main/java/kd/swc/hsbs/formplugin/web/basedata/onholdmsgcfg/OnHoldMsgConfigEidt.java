/*
 * Drives the edit form of an on-hold message setting whose templates are msg_template rows with
 * msgentity hsas_onholdbill. Before binding, it fills the msgscene combo with the distinct scenes
 * of those templates and copies the bound template's text and scene into the form. The receiver F7
 * opens a role tree list instead, and its close callback writes the chosen role ids. The template
 * F7 is limited by the chosen scene; picking a template fills the content and, if the scene is
 * blank, the scene. Changing the scene clears a template of another scene.
 */
package kd.swc.hsbs.formplugin.web.basedata.onholdmsgcfg;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * @description 挂起消息设置
 */
public class OnHoldMsgConfigEidt extends SWCDataBaseEdit implements BeforeF7SelectListener, AfterF7SelectListener {

	/**
	 * 消息接收角色
	 */
	private static final String KEY_RECEIVER = "receiver";
	
	/**
	 * 角色列表页面
	 */
	private static final String RECEIVER_PAGE = "hbss_rolelist";
	
	/**
	 * 消息模板
	 */
	private static final String KEY_MSGTEMPLATE = "msgtemplate";
	
	/**
	 * 消息模板内容
	 */
	private static final String KEY_MSGTEMPLATECONTENT = "msgtemplatecontent";
	
	/**
	 * 消息场景
	 */
	private static final String KEY_MSGSCENE = "msgscene";
	
	
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		//设置消息场景
		setMsgScene();
		//编辑页数据初始化
		initEditData();
	}
	
	/**
	 * 设置消息场景
	 */
	private void setMsgScene(){
		SWCDataServiceHelper msgTemplateHelper = new SWCDataServiceHelper("msg_template");
		String selectProperties = "msgscene,msgscenename";
		DynamicObject[] templates = msgTemplateHelper.query(selectProperties,
				new QFilter[] { new QFilter("msgentity", "=", "hsas_onholdbill")});
		// Scene names are keyed by scene code; for a duplicate code the first template's name
		// wins, and HashMap order leaves the combo items in no fixed order.
		Map<String, String> sceneMap = new HashMap<>(16);
		for(DynamicObject template:templates) {
			String msgscene = template.getString("msgscene");
			String msgscenename = template.getString("msgscenename");
			if(!sceneMap.containsKey(msgscene)) {
				sceneMap.put(msgscene, msgscenename);
			}
		}
		ComboEdit sceneCtl = (ComboEdit)this.getView().getControl(KEY_MSGSCENE);
		List<ComboItem> data = new ArrayList<>(10);
		for(Map.Entry<String, String> scene:sceneMap.entrySet()) {
			data.add(new ComboItem(new LocaleString(scene.getValue()), scene.getKey()));
		}
		sceneCtl.setComboItems(data);
	}
	
	/**
	 * 编辑页数据初始化
	 */
	private void initEditData(){
		// A record with no template copies nothing; an empty template text or scene also leaves
		// its form field as it is.
		DynamicObject templateObj = getModel().getDataEntity().getDynamicObject(KEY_MSGTEMPLATE);
		if(templateObj == null){
			return;
		}
		String msgtemplate = templateObj.getString("msgtemplate");
		String msgscene = templateObj.getString("msgscene");
		if(SWCStringUtils.isNotEmpty(msgtemplate)) {
			getModel().setValue(KEY_MSGTEMPLATECONTENT, msgtemplate);
		}
		if(SWCStringUtils.isNotEmpty(msgscene)) {
			// The scene set here equals the template's own scene, so setMsgTemplateNull finds them
			// equal and keeps the template.
			getModel().setValue(KEY_MSGSCENE, msgscene);
		}
	}
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Clicks on the content field are handled in click, which forwards them to the template
		// picker.
		this.addClickListeners(new String[] { KEY_MSGTEMPLATECONTENT });
		this.addBeforeF7SelectListener(new String[] { KEY_RECEIVER });
		this.addBeforeF7SelectListener(new String[] { KEY_MSGTEMPLATE });
		BasedataEdit msgTemplateCtl = (BasedataEdit)this.getView().getControl(KEY_MSGTEMPLATE);
		// Only the template control gets the after-select listener, so afterF7Select acts only on
		// that key.
		msgTemplateCtl.addAfterF7SelectListener(this);
	}

	/**
	 * f7注册事件
	 */
	private void addBeforeF7SelectListener(String... fields) {
		for (String filed : fields) {
			BasedataEdit control = (BasedataEdit)this.getView().getControl(filed);
			control.addBeforeF7SelectListener(this);
		}
	}
	
	/**
	 * F7事件
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent args) {
		String key = args.getProperty().getName();
		switch (key) {
			//自定义接收人参数
			case KEY_RECEIVER:
				// Cancelling stops the standard basedata picker. A multi-select role list opens
				// instead, and its result comes back through closedCallBack under the action id
				// hbss_rolelist.
				args.setCancel(true);
				ListShowParameter form = ShowFormHelper.createShowListForm(RECEIVER_PAGE, true);
				form.setCloseCallBack(new CloseCallBack(this, RECEIVER_PAGE));
				// setFormId switches the shown page to the role tree list form.
				form.setFormId("hbss_roletreelistf7");
				getView().showForm(form);
				break;
			case KEY_MSGTEMPLATE:
				String msgscene = getModel().getDataEntity().getString(KEY_MSGSCENE);
				ListShowParameter showParameter = (ListShowParameter)args.getFormShowParameter();
				List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();
				// Without a scene only the hsas_onholdbill filter applies, so templates of every
				// on-hold scene are offered.
				if(SWCStringUtils.isNotEmpty(msgscene)) {
					qFilters.add(new QFilter("msgscene", "=", msgscene));
				}
				qFilters.add(new QFilter("msgentity", "=", "hsas_onholdbill"));
				break;
		}
	}
	
	@Override
	public void afterF7Select(AfterF7SelectEvent evt) {
		Control control = (Control) evt.getSource();
		switch (control.getKey()) {
			case KEY_MSGTEMPLATE:
				DynamicObject msgConfig = getModel().getDataEntity(true);
				// The true argument also loads lazy properties, so the referenced template's text
				// and scene can be read by dotted path.
				String msgTemplateContent = msgConfig.getString(KEY_MSGTEMPLATE+"."+"msgtemplate");
				getModel().setValue(KEY_MSGTEMPLATECONTENT, msgTemplateContent);
				// A scene already chosen is left alone, since the picker was filtered by it. A
				// blank scene takes the template's scene, which matches, so setMsgTemplateNull
				// keeps the template.
				if(SWCStringUtils.isEmpty(msgConfig.getString(KEY_MSGSCENE))) {
					getModel().setValue(KEY_MSGSCENE, msgConfig.getString(KEY_MSGTEMPLATE+"."+KEY_MSGSCENE));
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		super.closedCallBack(evt);
		String actionId = evt.getActionId();
		switch (actionId) {
			case RECEIVER_PAGE: {
				setReceiver(evt);
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * 自定义返回，设置接受人参数
	 */
	private void setReceiver(ClosedCallBackEvent evt) {
		// An empty or missing selection returns early, so the existing receivers stay.
		ListSelectedRowCollection selectedCollection = (ListSelectedRowCollection)evt.getReturnData();
		if ((selectedCollection == null) || (selectedCollection.isEmpty())) {
			return;
		}
		Object[] ids = selectedCollection.getPrimaryKeyValues();
		// The whole primary key array is passed as the value, replacing the earlier receivers.
		this.getModel().setValue(KEY_RECEIVER,ids);
	}
	
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control)evt.getSource();
		switch(source.getKey()) {
			case KEY_MSGTEMPLATECONTENT:
				BasedataEdit msgTemplateCtl = (BasedataEdit)this.getView().getControl(KEY_MSGTEMPLATE);
				// Opens the template F7 through the basedata control, which runs beforeF7Select
				// with the scene filter.
				msgTemplateCtl.click();
			default:
				break;	
		}
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String fieldKey = e.getProperty().getName();
		//当消息场景修改后，清空消息模板
		if(SWCStringUtils.equals(KEY_MSGSCENE, fieldKey)) {
			setMsgTemplateNull();
		}
	}
	
	/**
	 * 清空消息模板字段值
	 */
	private void setMsgTemplateNull(){
		DynamicObject msgConfig = getModel().getDataEntity();
		String displayScene = msgConfig.getString(KEY_MSGSCENE);//界面关联的消息场景
		String templateScene = msgConfig.getString(KEY_MSGTEMPLATE+"."+KEY_MSGSCENE);//消息模板内绑定的消息场景
		// Clearing happens only on a mismatch. Choosing a template of scene S1 and then switching
		// to S2 empties both template and content, while a scene equal to the template's own keeps
		// them.
		if(!SWCStringUtils.equals(templateScene, displayScene)){
			getModel().setValue(KEY_MSGTEMPLATE, null);//清空消息模板
			getModel().setValue(KEY_MSGTEMPLATECONTENT,null); //清空消息内容
		}
	}
	
}
