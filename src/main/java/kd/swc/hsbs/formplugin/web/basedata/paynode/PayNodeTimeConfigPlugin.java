/*
 * Backs a dialog that edits one pay node timing setting and hands the result back to the form that
 * opened it. On open it parses a JSON `PayNodeTimeConfig` from the `data` show parameter into the
 * model. Three fields drive what can be edited, what is required and what is visible: the
 * auto-create checkbox, the radio choice between work calendar and calculation period, and the
 * holiday checkbox. The save operation validates the model, converts it back to a
 * `PayNodeTimeConfig` and returns it to the parent. The page cache key `is_close` links save,
 * close and the discard prompt: it is set after a save or after a confirmed discard, cleared on
 * any edit, and read once when the dialog closes.
 */
package kd.swc.hsbs.formplugin.web.basedata.paynode;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.IFormPlugin;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbs.common.vo.PayNodeTimeConfig;

/**
 * @program SWC
 * @description 薪酬过程节点计算周期插件
 */
public class PayNodeTimeConfigPlugin extends AbstractFormPlugin {

    /**
     * Field and control keys of the dialog; `calPeriod` and `workCalendar` below are radio values
     * rather than field keys.
     */
    private static final String ENABLE_AUTO_CREATE = "autocreatebox";
    private static final String RADIO_GROUP = "radiogroup";
    private static final String CAL_PERIOD = "calPeriod";
    private static final String WORK_CALENDAR = "workCalendar";
    private static final String CAL_PERIOD_FIELD = "calperiodfield";
    private static final String CAL_PERIOD_WAY = "calperiodway";
    private static final String CAL_PERIOD_DAYS = "calperioddays";
    private static final String HOLIDAY = "holiday";
    private static final String HOLIDAY_WAY = "holidayway";
    private static final String WORK_CAL_DAY = "workcalday";
    private static final String SPECIFIC_TIME = "specifictime";
    private static final String INTE_TIME_ZONE = "intetimezone";
    /**
     * Keys of the grouped containers that `afterBindData` and the radio handler show or hide
     * together.
     */
    private static final String CAL_PERIOD_AP = "calperiodap";
    private static final String WORK_CAL_AP = "workcalap";
    private static final String PUBLIC_AP = "publicap";
    /**
     * Evaluates to 86399, one less than the 86400 seconds in a day. It is used when a new config
     * starts and when the stored time is missing or negative.
     */
    private static final int DEFAULT_SPECIFIC_TIME = 24 * 60 * 60 - 1;
    public static final String PAY_NODE_TIME_CFG = "hsbs_paynodetimecfg";
    /**
     * Serves both as the custom parameter holding the title text and as the key of the label
     * control that displays it.
     */
    public static final String TITLE = "title";
    public static final String PARENT_STATUS = "parentStatus";
    /**
     * Custom parameter carrying the existing config as a JSON string; it is null or empty for a
     * new config.
     */
    public static final String DATA = "data";
    /**
     * Save operation key; `beforeDoOperation` validates and returns data under it, and
     * `afterDoOperation` sets the close flag under it.
     */
    private static final String OPERATION_SAVE = "donothing_save";
    /**
     * Day numbers that some months lack; choosing one shows the "last day of the month is used"
     * tip.
     */
    private static final Set<Integer> LAST_DAY = new HashSet<>(3);
    static {
        LAST_DAY.add(29);
        LAST_DAY.add(30);
        LAST_DAY.add(31);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        IDataModel model = this.getModel();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();

        Label label = this.getView().getControl(TITLE);
        label.setText((String) formShowParameter.getCustomParam(TITLE));

        // The null check runs before the cast and the emptiness test. Only a non-empty string is
        // parsed; otherwise only the default time is set and other fields keep their model
        // defaults.
        if (formShowParameter.getCustomParam(DATA) != null && !SWCStringUtils.isEmpty((String) formShowParameter.getCustomParam(DATA))) {
            String data = (String) formShowParameter.getCustomParam(DATA);
            PayNodeTimeConfig payNodeTimeConfig = JSONObject.parseObject(data, PayNodeTimeConfig.class);
            initDynamicObject(model, payNodeTimeConfig);
        } else {
            model.setValue(SPECIFIC_TIME, DEFAULT_SPECIFIC_TIME);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject dataEntity = getModel().getDataEntity();

        String radio = dataEntity.getString(RADIO_GROUP);
        IFormView view = this.getView();
        // Taken from this dialog's own show parameter; in `VIEW` status every input is disabled
        // regardless of the other flags.
        OperationStatus parentStatus = view.getFormShowParameter().getStatus();

        // 1.初始化界面上控件的显隐关系
        if (OperationStatus.VIEW.equals(parentStatus)) {
            view.setEnable(Boolean.FALSE, ENABLE_AUTO_CREATE, RADIO_GROUP, CAL_PERIOD_FIELD,
                    CAL_PERIOD_WAY, CAL_PERIOD_DAYS, WORK_CAL_DAY, HOLIDAY, HOLIDAY_WAY, SPECIFIC_TIME, INTE_TIME_ZONE);
        } else {
            // With auto-create off, the selected option's inputs and the shared inputs are
            // disabled, while the auto-create box stays editable so the user can turn it back on.
            if (!dataEntity.getBoolean(ENABLE_AUTO_CREATE)) {
                if (SWCStringUtils.equals(radio, WORK_CALENDAR)) {
                    view.setEnable(Boolean.FALSE, WORK_CAL_DAY);
                } else if (SWCStringUtils.equals(radio, CAL_PERIOD)) {
                    view.setEnable(Boolean.FALSE, CAL_PERIOD_FIELD, CAL_PERIOD_WAY, CAL_PERIOD_DAYS);
                }
                view.setEnable(Boolean.FALSE,
                        RADIO_GROUP, HOLIDAY, HOLIDAY_WAY, SPECIFIC_TIME, INTE_TIME_ZONE);
            } else {
                // With auto-create on, the handling choice for non-working days is editable only
                // while the holiday box is ticked, matching the rule in `setEnable`.
                if (dataEntity.getBoolean(HOLIDAY)) {
                    view.setEnable(Boolean.TRUE, HOLIDAY_WAY);
                } else {
                    view.setEnable(Boolean.FALSE, HOLIDAY_WAY);
                }
            }
        }
        // Visibility follows the radio value in every status. With no radio chosen, both option
        // panels and the shared panel are hidden; `PUBLIC_AP` is not touched when a radio value
        // exists.
        if (SWCStringUtils.equals(radio, WORK_CALENDAR)) {
            view.setVisible(Boolean.TRUE, WORK_CAL_AP);
            view.setVisible(Boolean.FALSE, CAL_PERIOD_AP);
        } else if (SWCStringUtils.equals(radio, CAL_PERIOD)) {
            view.setVisible(Boolean.TRUE, CAL_PERIOD_AP);
            view.setVisible(Boolean.FALSE, WORK_CAL_AP);
        } else {
            view.setVisible(Boolean.FALSE, CAL_PERIOD_AP, WORK_CAL_AP, PUBLIC_AP);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // An edit after a save brings the unsaved-changes prompt back on close.
        new SWCPageCache(getView()).remove("is_close");
        IDataEntityProperty property = e.getProperty();
        String name = property.getName();
        ChangeData[] changeSet = e.getChangeSet();
        // Only the first entry of the change set is read, so a batch change is handled as if only
        // its first row changed.
        ChangeData changeData = changeSet[0];
        Object newValue = changeData.getNewValue();

        // Property names without a case fall through with no effect.
        switch (name) {
            // 1.是否启用自动生成方案，改变输入必填，是否置灰
            case ENABLE_AUTO_CREATE:
                setEnable((Boolean) changeData.getNewValue());
                break;
            // 2.恢复默认给的必填和是否置灰
            case RADIO_GROUP:
                // Switching options sets required flags and visibility together, because
                // `setFieldMustInput` also hides every field it marks optional.
                String radio = (String) newValue;
                if (SWCStringUtils.equals(radio, WORK_CALENDAR)) {
                    setFieldMustInput(false, CAL_PERIOD_FIELD, CAL_PERIOD_WAY, CAL_PERIOD_DAYS);
                    setFieldMustInput(true, WORK_CAL_DAY);
                    this.getView().setVisible(Boolean.TRUE, WORK_CAL_AP, PUBLIC_AP);
                    this.getView().setVisible(Boolean.FALSE, CAL_PERIOD_AP);

                    // The unused option's values are reset, period days to 0 here and work day to
                    // 1 below; 1 is not in `LAST_DAY`.
                    getModel().setValue(CAL_PERIOD_DAYS, 0);

                } else if (SWCStringUtils.equals(radio, CAL_PERIOD)) {
                    setFieldMustInput(true, CAL_PERIOD_FIELD, CAL_PERIOD_WAY, CAL_PERIOD_DAYS);
                    setFieldMustInput(false, WORK_CAL_DAY);
                    this.getView().setVisible(Boolean.TRUE, CAL_PERIOD_AP, PUBLIC_AP);
                    this.getView().setVisible(Boolean.FALSE, WORK_CAL_AP);

                    getModel().setValue(WORK_CAL_DAY, 1);
                }
                break;
            // 3.判断是否需要提示
            case WORK_CAL_DAY:
                if (newValue != null) {
                    // The new value is cast to `BigDecimal` and truncated by `intValue`. For
                    // example, 30 matches `LAST_DAY` and gives the tip "if the month has no 30th,
                    // the last day is used"; 28 shows nothing.
                    BigDecimal workCalDay = (BigDecimal) newValue;
                    if (LAST_DAY.contains(workCalDay.intValue())) {
                        this.getView().showTipNotification(
                                String.format(ResManager.loadKDString("如果该月并无%s号，将取该月最后一天。", "PayNodeTimeConfigPlugin_0", "swc-hsbs-formplugin", new Object[0]),
                                        workCalDay));
                    }
                }
                break;
            // 4.是否遇到非工作日置灰
            case HOLIDAY:

                if ((Boolean) newValue) {
                    this.getView().setEnable(Boolean.TRUE, HOLIDAY_WAY);
                } else {
                    // Clears the handling choice before disabling it, so an unticked holiday box
                    // leaves no hidden stale value in the model.
                    getModel().setValue(HOLIDAY_WAY, null);
                    this.getView().setEnable(Boolean.FALSE, HOLIDAY_WAY);
                }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();

        // Only the save operation is checked. The checks run in order: time zone, holiday
        // handling, radio. The first failure shows a tip, cancels the operation and stops the
        // later checks.
        if (OPERATION_SAVE.equals(operateKey)) {

            DynamicObject dataEntity = this.getModel().getDataEntity();
            // This check also guards `buildReturnData`, which reads the time zone's primary key
            // without a null test.
            if (dataEntity.getDynamicObject(INTE_TIME_ZONE) == null) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("请按要求填写“时区”", "PayNodeTimeConfigPlugin_6", "swc-hsbs-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }

            boolean holidayEnable = dataEntity.getBoolean(HOLIDAY);
            if (holidayEnable && SWCStringUtils.isEmpty(dataEntity.getString(HOLIDAY_WAY))) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("请选择遇非工作日如何处理。", "PayNodeTimeConfigPlugin_1", "swc-hsbs-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }

            boolean autoCreateEnable = dataEntity.getBoolean(ENABLE_AUTO_CREATE);
            String radio = dataEntity.getString(RADIO_GROUP);
            // A radio value is required only when auto-create is on; without it the config is
            // returned with neither option's fields set.
            if (autoCreateEnable && SWCStringUtils.isEmpty(radio)) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("有内容未按要求填写。", "PayNodeTimeConfigPlugin_2", "swc-hsbs-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }

            // Data reaches the parent here, before the operation itself runs; the close flag is
            // set only afterwards in `afterDoOperation`.
            PayNodeTimeConfig returnData = buildReturnData(dataEntity);
            returnDataToParent(returnData);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate operate = (FormOperate) afterDoOperationEventArgs.getSource();
        String operateKey = operate.getOperateKey();

        if (OPERATION_SAVE.equals(operateKey)) {

            SWCPageCache pageCache = new SWCPageCache(getView());
            // Marks that the save finished, so the next close skips the unsaved-changes prompt
            // unless a value changes before it.
            pageCache.put("is_close", Boolean.TRUE);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        final SWCPageCache pageCache = new SWCPageCache(getView());
        // A true flag is consumed (removed) so exactly one close passes without a prompt.
        // Otherwise a changed model cancels the close and shows the discard prompt, while an
        // unchanged model simply closes.
        Boolean isContinueClose = pageCache.get("is_close", Boolean.class);
        if (null != isContinueClose && isContinueClose) {
            pageCache.remove("is_close");
        } else {
            final IDataModel dataModel = getModel();
            final IFormView view = getView();
            String desc = "";
            if (dataModel.getDataChanged()) {
                // The change description appears as the detail text of the confirm box.
                desc = dataModel.getChangeDesc();
                showChangeForm(view, this, desc);
                e.setCancel(true);
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // The callback id matches the listener created in `showChangeForm`; other ids are ignored.
        final String callBackId = messageBoxClosedEvent.getCallBackId();
        switch (callBackId) {

            case "continue_close":
                // Only the button mapped to `Yes` ("exit directly") discards. It sets the flag and
                // clears the dirty state, then calls close again, which `beforeClosed` lets
                // through once; `Cancel` leaves the dialog open for editing.
                if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                    SWCPageCache pageCache = new SWCPageCache(getView());
                    pageCache.put("is_close", Boolean.TRUE);
                    this.getModel().setDataChanged(false);
                    this.getView().invokeOperation("close");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Static, and takes the plugin that receives the confirm callback as a parameter, so it uses
     * no instance state of this class.
     */
    public static void showChangeForm(final IFormView view, final IFormPlugin plugin, final String desc) {
        final ConfirmCallBackListener confirmCallBack = new ConfirmCallBackListener("continue_close", plugin);
        // Relabels the `Cancel` button as "back to editing" and the `Yes` button as "exit
        // directly".
        final Map<Integer, String> btnNameMaps = new HashMap<>(2);
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
                ResManager.loadKDString("返回编辑", "PayNodeTimeConfigPlugin_3", "swc-hsbs-formplugin", new Object[0]));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(),
                ResManager.loadKDString("直接退出", "PayNodeTimeConfigPlugin_4", "swc-hsbs-formplugin", new Object[0]));
        final MessageBoxOptions options = MessageBoxOptions.OKCancel;
        final String message =
                ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？", "PayNodeTimeConfigPlugin_5", "swc-hsbs-formplugin", new Object[0]) + "\\r\\n"
                        +
                        ResManager.loadKDString("若不保存，将丢失这些更改。", "PayNodeTimeConfigPlugin_7", "swc-hsbs-formplugin", new Object[0]);
        view.showConfirm(message, desc, options, ConfirmTypes.Save, confirmCallBack, btnNameMaps);
    }

    /**
     * 初始化动态实体数据
     */
    private void initDynamicObject(IDataModel model, PayNodeTimeConfig payNodeTimeConfig) {

        // Fills the model in this order: auto-create, radio, the selected option's fields,
        // holiday, holiday handling, time, time zone. Fields of the unselected option and an
        // unused holiday handling value keep their defaults.
        model.setValue(ENABLE_AUTO_CREATE, payNodeTimeConfig.getAutoCreateEnable());

        String radio = payNodeTimeConfig.getRadio();
        model.setValue(RADIO_GROUP, radio);
        if (WORK_CALENDAR.equals(radio)) {
            model.setValue(WORK_CAL_DAY, payNodeTimeConfig.getWorkCalDay());
        } else if (CAL_PERIOD.equals(radio)) {
            model.setValue(CAL_PERIOD_WAY, payNodeTimeConfig.getCalPeriodWay());
            model.setValue(CAL_PERIOD_DAYS, payNodeTimeConfig.getCalPeriodDays());
            model.setValue(CAL_PERIOD_FIELD, payNodeTimeConfig.getCalPeriodField());
        }

        model.setValue(HOLIDAY, payNodeTimeConfig.getHolidayEnable());
        if (payNodeTimeConfig.getHolidayEnable()) {
            model.setValue(HOLIDAY_WAY, payNodeTimeConfig.getHolidayWay());
        }
        model.setValue(SPECIFIC_TIME, payNodeTimeConfig.getSpecificTime());
        // The time zone is set from its stored id through `this.getModel()`, which is the same
        // model `afterCreateNewData` passes in.
        this.getModel().setValue(INTE_TIME_ZONE, payNodeTimeConfig.getInteTimeZoneId());
    }

    /**
     * 区分启用和不启用的时候的输入是否必填、是否置灰等行为
     */
    private void setEnable(Boolean enable) {

        IDataModel model = getModel();
        // Called from the auto-create change handler with the new checkbox value. It re-applies
        // the required and visible rules for the current radio value and then enables or disables
        // the inputs as a group.
        String radio = (String) model.getValue(RADIO_GROUP);
        if (SWCStringUtils.equals(radio, WORK_CALENDAR)) {
            setFieldMustInput(false, CAL_PERIOD_FIELD, CAL_PERIOD_WAY, CAL_PERIOD_DAYS);
            setFieldMustInput(true, WORK_CAL_DAY);
            this.getView().setEnable(enable, WORK_CAL_DAY);

        } else if (SWCStringUtils.equals(radio, CAL_PERIOD)) {
            setFieldMustInput(true, CAL_PERIOD_FIELD, CAL_PERIOD_WAY, CAL_PERIOD_DAYS);
            setFieldMustInput(false, WORK_CAL_DAY);
            this.getView().setEnable(enable, CAL_PERIOD_FIELD, CAL_PERIOD_WAY, CAL_PERIOD_DAYS);
        } else {
            // With no radio chosen yet, turning auto-create on or off selects the
            // calculation-period option and applies its rules.
            model.setValue(RADIO_GROUP, CAL_PERIOD);
            setFieldMustInput(true, CAL_PERIOD_FIELD, CAL_PERIOD_WAY, CAL_PERIOD_DAYS);
            setFieldMustInput(false, WORK_CAL_DAY);
            this.getView().setEnable(enable, CAL_PERIOD_FIELD, CAL_PERIOD_WAY, CAL_PERIOD_DAYS);
        }

        // Holiday handling becomes editable only when both the holiday box and auto-create are on;
        // any other combination disables it.
        if (model.getDataEntity().getBoolean(HOLIDAY) && enable) {
            this.getView().setEnable(Boolean.TRUE, HOLIDAY_WAY);
        } else {
            this.getView().setEnable(Boolean.FALSE, HOLIDAY_WAY);
        }
        // Uses the boxed argument directly; a null argument is not handled here.
        this.getView().setEnable(enable, RADIO_GROUP, HOLIDAY, SPECIFIC_TIME, INTE_TIME_ZONE);
    }

    /**
     * 设置输入项的必填性和是否显示
     */
    private void setFieldMustInput(boolean tag, String... keys) {

        // For each key, the required flag and visibility are both set to `tag`, so a field marked
        // optional here is also hidden.
        for (String key : keys) {
            // The control is assigned to `FieldEdit`, so every key passed in must name a
            // field-edit control.
            FieldEdit fieldEdit = this.getControl(key);
            fieldEdit.setMustInput(tag);
            fieldEdit.setVisible(key, tag);
        }
    }

    /**
     * 构建返回给父窗口的数据
     */
    private PayNodeTimeConfig buildReturnData(DynamicObject dataEntity) {
        PayNodeTimeConfig returnData = new PayNodeTimeConfig();

        // Mirrors `initDynamicObject` in reverse. Holiday handling is copied only when the holiday
        // box is ticked, and only the selected option's fields are copied; the rest stay unset.
        boolean holidayEnable = dataEntity.getBoolean(HOLIDAY);
        String radio = dataEntity.getString(RADIO_GROUP);

        returnData.setAutoCreateEnable(dataEntity.getBoolean(ENABLE_AUTO_CREATE));
        returnData.setRadio(radio);
        returnData.setHolidayEnable(holidayEnable);
        if (holidayEnable) {
            returnData.setHolidayWay(dataEntity.getString(HOLIDAY_WAY));
        }
        Object specificTime = dataEntity.get(SPECIFIC_TIME);
        // The raw value is cast to `Integer`. A null or negative value falls back to the default;
        // for example, -5 is returned as 86399 while 0 is kept.
        if (specificTime != null && (Integer) specificTime >= 0) {
            returnData.setSpecificTime(dataEntity.getInt(SPECIFIC_TIME));
        } else {
            returnData.setSpecificTime(DEFAULT_SPECIFIC_TIME);
        }
        // The time zone is reduced to its primary key, cast to `Long`; the null case was already
        // rejected in `beforeDoOperation`.
        returnData.setInteTimeZoneId((Long) dataEntity.getDynamicObject(INTE_TIME_ZONE).getPkValue());

        if (SWCStringUtils.equals(radio, WORK_CALENDAR)) {
            returnData.setWorkCalDay(dataEntity.getInt(WORK_CAL_DAY));
        } else if (SWCStringUtils.equals(radio, CAL_PERIOD)) {
            returnData.setCalPeriodField(dataEntity.getString(CAL_PERIOD_FIELD));
            returnData.setCalPeriodWay(dataEntity.getString(CAL_PERIOD_WAY));
            returnData.setCalPeriodDays(dataEntity.getInt(CAL_PERIOD_DAYS));
        }

        return returnData;
    }

    /**
     * 将数据返回给父窗口
     */
    private void returnDataToParent(PayNodeTimeConfig returnData) {
        IFormView view = this.getView();
        IFormView parentView = view.getParentView();
        // If there is no parent view, nothing is returned and the save still proceeds.
        if (parentView == null) {
            return;
        }
        view.returnDataToParent(returnData);
    }
}
