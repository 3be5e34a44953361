/*
 * Builds layout metadata for a field-mapping page. Each field row shows a table name, a display
 * name, a localized type and a one-character extend marker. An unmapped field is a single bordered
 * row. A mapped pair is a row holding a source box, a connector panel (line, icon, line) and a
 * target box. The public combine methods first create a keyed container from a builder, then
 * doCombine appends the labels. Whether a row is selected changes only its colors: gray borders
 * and the unmap icon when unselected, blue borders and the mapped icon when selected. Control keys
 * are plain concatenations of fixed prefixes and field names. FIELD_TYPE_MAP, filled once in the
 * static block, turns Java type names into localized type labels.
 */
package kd.swc.hsbs.formplugin.web.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.swc.hsbp.common.control.SWCFlexPanelAp;
import kd.swc.hsbp.common.control.SWCImageAp;
import kd.swc.hsbp.common.control.SWCLabelAp;
import kd.swc.hsbp.common.entity.SWCI18NParam;
import kd.swc.hsbs.common.vo.ApiDataEntity;

/**
 * Stateless helper: every method builds new Ap objects from its arguments and shares only constant
 * strings and the read-only type map.
 */
public class FieldMapConfDrawPageUtil {

    /**
     * Static-only utility, so no instances can be made.
     */
    private FieldMapConfDrawPageUtil(){}

    /**
     * The constant "1px_solid_".
     */
    private static final String SOLID_1PX = "1px_solid_";

    /**
     * The  "隐藏颜色".
     */
    private static final String COLOR_INVISIBLE = "rgba(86,170,255,0)";

    /**
     * The  "#5582F3".
     */
    public static final String COLOR_BLUE = "#5582F3";

    /**
     * The  "BlueSolidBorder".
     */
    private static final String BLUE_SOLID_BORDER = SOLID_1PX + COLOR_BLUE;

    /**
     * The  "#CCCCCC"
     */
    public static final String COLOR_GRAY = "#CCCCCC";

    /**
     * The "GraySolidBorder"
     */
    private static final String GRAY_SOLID_BORDER = SOLID_1PX + COLOR_GRAY;

    /**
     * The "#18BC71"
     */
    public static final String COLOR_GREEN = "#18BC71";

    /**
     * 代表接口字段的颜色
     */
    public static final String COLOR_BLACK = "#000000";

    /**
     * The "GreenSolidBorder"
     */
    private static final String GREEN_SOLID_BORDER = SOLID_1PX + COLOR_GREEN;

    public static final String COLOR_LIGHT_GREEN = "rgba(24,188,113,0.1)";

    /**
     * field flex集合
     */
    private static final String FIELDFLEX_PREFIX = "flex_field";

    /**
     * 未选中元素字段映射Flex
     */
    public static final String FIELDFLEXUNMAPPED_PREFIX = "flex_fieldum";

    /**
     * 已选中元素字段映射Flex
     */
    public static final String FIELDFLEXMAPPED_PREFIX = "flex_fieldm";

    /**
     * 已选中元素字段映射MainFlex
     */
    public static final String FIELDFLEXMAPPEDMAIN_PREFIX = "flex_fieldmm";

    /**
     * 已选中元素字段映射node Flex
     */
    public static final String FIELDFLEXMAPPEDSUB_PREFIX = "flex_fieldms";
    /**
     * lable key 前缀
     */
    private static final String LABEL = "lbl" + "_";

    /**
     * lable key 表名
     */
    private static final String TABLE_NAME = "tn";

    /**
     * lable key 字段名
     */
    private static final String FIELD_NAME = "fn";

    /**
     * lable key 类型
     */
    private static final String FIELD_TYPE = "ft";

    /**
     * lable key 是否扩展字段
     */
    private static final String FIELD_ISEXTEND = "ext";

    private static final String FIELD_ISPRE = "pre";

    /**
     * Position prefixes placed at the front of keys so that source and target controls for the
     * same field name get different keys.
     */
    public static final String SOURCE = "source";
    public static final String TARGET = "target";
    /**
     * Inserted into the keys of the connector panel and its icon.
     */
    private static final String CABLE = "cable";
    /**
     * Prefixes for the two 1px connector lines, followed by the source field name.
     */
    private static final String LINE_LEFT = "line_left" + "_";
    private static final String LINE_RIGHT = "line_right" + "_";
    /**
     * Icon shown on the connector of an unselected mapped pair; MAPPED_IMAGE_URL is used when the
     * pair is selected.
     */
    private static final String UNMAP_IMAGE_URL = "/icons/pc/other/hr_gl_24_24.png";
    private static final String MAPPED_IMAGE_URL = "/icons/pc/other/hr_glxz_24_24.png";
    private static final String BACKGROUND_COLOR = "#FBFBFC";

    /**
     * @param sourceProperty    映射-来源字段property
     * @param sourceTableName   映射-来源字段所在表名
     * @param sourceIsExtend    映射-来源字段是否扩展字段
     * @param apiDataEntity     映射-目标字段信息
     * @param targetTableName   映射-目标字段所在表名
     * @param targetIsExtend    映射-目标字段是否扩展字段
     * @return mainControl         映射dom元素
     */
    public static FlexPanelAp combineUnselectedMappedFieldAp(DynamicProperty sourceProperty, String sourceTableName, boolean sourceIsExtend,
                                                             ApiDataEntity apiDataEntity, String targetTableName, boolean targetIsExtend) {
        // For source property "amount" and query field "salary", the key is
        // "flex_fieldmmamount_salary"; the selected variant builds the same key.
        String flexKey = FIELDFLEXMAPPEDMAIN_PREFIX + sourceProperty.getName() + "_" + apiDataEntity.getQueryField();
        FlexPanelAp mappedFlex = createUnselectedMappedFieldAp(flexKey);

        // false selects gray borders and the unmap icon for all children.
        return combineMappedFieldAp(sourceProperty, sourceTableName, sourceIsExtend,
                apiDataEntity, targetTableName, targetIsExtend,
                mappedFlex, false);
    }

    /**
     * @param sourceProperty    映射-来源字段property
     * @param sourceTableName   映射-来源字段所在表名
     * @param sourceIsExtend    映射-来源字段是否扩展字段
     * @param apiDataEntity     映射-目标字段信息
     * @param targetTableName   映射-目标字段所在表名
     * @param targetIsExtend    映射-目标字段是否扩展字段
     * @return mainControl         映射dom元素
     */
    public static FlexPanelAp combineSelectedMappedFieldAp(DynamicProperty sourceProperty, String sourceTableName, boolean sourceIsExtend,
                                                           ApiDataEntity apiDataEntity, String targetTableName, boolean targetIsExtend) {
        String flexKey = FIELDFLEXMAPPEDMAIN_PREFIX + sourceProperty.getName() + "_" + apiDataEntity.getQueryField();
        FlexPanelAp mappedFlex = createSelectedMappedFieldAp(flexKey);

        // true selects blue borders and the mapped icon for all children.
        return combineMappedFieldAp(sourceProperty, sourceTableName, sourceIsExtend,
                apiDataEntity, targetTableName, targetIsExtend,
                mappedFlex, true);
    }

    /**
     * Fills mappedFlex with three children in left-to-right order: the source box, the connector
     * panel and the target box. All of them use one color chosen from isSelected. Returns the same
     * mappedFlex it was given.
     */
    private static FlexPanelAp combineMappedFieldAp(DynamicProperty sourceProperty, String sourceTableName, boolean sourceIsExtend,
                                                    ApiDataEntity apiDataEntity, String targetTableName, boolean targetIsExtend,
                                                    FlexPanelAp mappedFlex, boolean isSelected) {
        String borderColor = COLOR_GRAY;
        String imageUrl = UNMAP_IMAGE_URL;
        if (isSelected){
            borderColor = COLOR_BLUE;
            imageUrl = MAPPED_IMAGE_URL;
        }

        String fieldName = sourceProperty.getName();
        // 来源字段
        String sourceCore = SOURCE + fieldName;

        // 组装来源字段
        String sourceKey = FIELDFLEXMAPPEDSUB_PREFIX + sourceCore;
        // The second argument is a full border style, e.g. "1px_solid_#CCCCCC" when unselected.
        FlexPanelAp mappedSourceFlex = createMappedFieldAp(sourceKey, SOLID_1PX + borderColor);

        // Source labels are keyed by the bare field name, e.g. "lbl_tnamount". Target labels below
        // are keyed by targetCore, e.g. "lbl_tntargetsalary".
        doCombine(sourceTableName, getPropDisplayName(sourceProperty),
                getFieldTypeName(sourceProperty.getPropertyType().getName()),
                sourceIsExtend, fieldName, mappedSourceFlex);

        // Adding order fixes display order in the row container, so the source box must be added
        // before the connector.
        mappedFlex.getItems().add(mappedSourceFlex);

        // 创建映射图标， cable/line
        FlexPanelAp cableFlexAp = createCableFlexAp(mappedSourceFlex.getKey() + CABLE + fieldName, isSelected);
        // 两条线和一个icon
        cableFlexAp.getItems().add(createLineLabelAp(LINE_LEFT + fieldName, borderColor));
        // The icon sits between the two lines; its key, e.g. "cableamount", repeats the source
        // field name.
        cableFlexAp.getItems().add(createCableFlex(CABLE + fieldName, imageUrl));
        cableFlexAp.getItems().add(createLineLabelAp(LINE_RIGHT + fieldName, borderColor));

        mappedFlex.getItems().add(cableFlexAp);

        // 目标字段 设置组装来源信息
        String targetCore = TARGET + apiDataEntity.getQueryField();
        String targetKey = FIELDFLEXMAPPEDSUB_PREFIX + targetCore;
        // The target box uses the same border color as the source box and the lines, so the pair
        // always shows one selection state.
        FlexPanelAp mappedTargetFlex = createMappedFieldAp(targetKey, SOLID_1PX + borderColor);

        // The target type comes from apiDataEntity.getType() instead of a property type; names
        // missing from FIELD_TYPE_MAP show as an empty label.
        doCombine(targetTableName, apiDataEntity.getQueryFieldName(),
                getFieldTypeName(apiDataEntity.getType()),
                targetIsExtend, targetCore, mappedTargetFlex);

        mappedFlex.getItems().add(mappedTargetFlex);


        return mappedFlex;
    }

    /**
     * A 9px-wide, 1px-high label filled with the border color acts as a straight line segment;
     * grow and shrink are 0 so it keeps its size.
     */
    private static LabelAp createLineLabelAp(String labelKey, String borderColor){
        //画连接线
        return new SWCLabelAp.Builder(labelKey)
                .setWidth(new LocaleString("9px"))
                .setGrow(0)
                .setShrink(0)
                .setHeight(new LocaleString("1px"))
                .setBackColor(borderColor)
                .build();
    }

    /**
     * Fixed 42px row that centers the two lines and the icon between the source and target boxes.
     */
    private static FlexPanelAp createCableFlexAp(String sourceKey, boolean isSelected){
        SWCFlexPanelAp.Builder builder = new SWCFlexPanelAp.Builder(sourceKey)
                .setDirection("row")
                .setJustifyContent("center")
                .setAlignItems("center")
                .setGrow(0)
                .setShrink(0)
                .setWidth("42px");
        return builder.build();
    }

    private static ImageAp createCableFlex(String flexKey, String imageUrl){
        // Image width 100% lets the icon fill the space the connector panel gives it.
        return new SWCImageAp.Builder(flexKey)
                .setImageKey(imageUrl)
                .setImgWidth("100%")
                .build();
    }


    /**
     * Starts from the common field row builder and overrides width to 45%, grow to 1 and top
     * margin to 0. It also turns clicking off, so only the outer mapped container reacts to
     * clicks. The borderColor argument must be a complete border style string.
     */
    private static FlexPanelAp createMappedFieldAp(String sourceKey, String borderColor){
        return createFieldApBuilder(sourceKey)
                .setWidth("45%")
                .setMarginTop("0px")
                .setBackColor(BACKGROUND_COLOR)
                .setGrow(1)
                .setShrink(0)
                .setBorderBottom(borderColor)
                .setBorderLeft(borderColor)
                .setBorderRight(borderColor)
                .setBorderTop(borderColor)
                .setWrap(false)
                .setClickable(false)
                .build();
    }

    /**
     * Shared row container for a mapped pair: 39px high with 5px top and bottom margins,
     * clickable, children centered.
     */
    private static SWCFlexPanelAp.Builder createMappedFieldApBuilder(String flexKey){
        return new SWCFlexPanelAp.Builder(flexKey)
                .setDirection("row")
                .setJustifyContent("center")
                .setAlignItems("center")
                .setGrow(0)
                .setShrink(0)
                .setMarginTop("5px")
                .setMarginBottom("5px")
                .setHeight("39px")
                .setClickable(true);
    }

    /**
     * Builds exactly the same container as createSelectedMappedFieldAp; the selected and
     * unselected looks differ only in the children's colors.
     */
    private static FlexPanelAp createUnselectedMappedFieldAp(String flexKey){
        return createMappedFieldApBuilder(flexKey).build();
    }

    private static FlexPanelAp createSelectedMappedFieldAp(String flexKey){
        return createMappedFieldApBuilder(flexKey).build();
    }

    /**
     * 创建未映射的未被选中的字段
     *
     * @param entityName  实体标识
     * @param tableName   字段所在表名
     * @param displayName 字段显示名
     * @param fieldType   字段类型
     * @param fieldName   字段名
     * @param position    字段位置 SOURCE/TARGET
     * @param isExtend    是否扩展字段
     * @return mainControl
     */
    public static FlexPanelAp combineUnselectedUnmappedFieldAp(String entityName, String tableName, String displayName, String fieldType,
                                                               String fieldName, String position, boolean isExtend) {

        // 1、拼接容器key值
        String key = getUnmappedCommonKey(position, entityName, fieldName);
        String flexKey = getUnmappedFlexKey(key);
        // 2、拼接unmappedFlex容器
        FlexPanelAp unmappedFlex = createUnselectedUnmappedFieldAp(flexKey);
        // The same key is passed on so that every label inside the row shares the row's suffix.
        return doCombine(tableName, displayName, fieldType, isExtend, key, unmappedFlex);
    }

    /**
     * Same keys and labels as combineUnselectedUnmappedFieldAp, with blue borders instead of gray.
     */
    public static FlexPanelAp combineSelectedUnmappedFieldAp(String entityName, String tableName, String displayName, String fieldType,
                                                             String fieldName, String position, boolean isExtend) {
        // 1、拼接容器key值
        String key = getUnmappedCommonKey(position, entityName, fieldName);
        String flexKey = getUnmappedFlexKey(key);

        // 2、拼接flexUnmappedFlex容器
        FlexPanelAp flexUnmappedFlex = createSelectedUnmappedFieldAp(flexKey);
        return doCombine(tableName, displayName, fieldType, isExtend, key, flexUnmappedFlex);
    }

    public static String getUnmappedFlexKey(String key) {
        return FIELDFLEXUNMAPPED_PREFIX + key;
    }

    /**
     * Callers in this class pass the entity name as tableName. Parts are joined without
     * separators, so different splits of the same text produce equal keys.
     */
    public static String getUnmappedCommonKey(String position, String tableName, String fieldName) {
        return position + tableName + fieldName;
    }

    /**
     * Appends four children to the given container and returns that same container: the table name
     * (15%), display name (15%), type (12%) and the extend marker. Label keys are "lbl_" plus
     * "tn", "fn" or "ft" plus key, and the marker keys follow from buildIsExtendField. Calling it
     * twice on one container with the same key adds duplicate keys.
     */
    public static FlexPanelAp doCombine(String tableName, String displayName, String fieldType, boolean isExtend, String key, FlexPanelAp flexUnmappedFlex) {
        // 3、设置标签，并加入unmapped容器
        // tableName
        String labelKeyTableName = LABEL + TABLE_NAME + key;
        flexUnmappedFlex.getItems().add(createFieldLabelAp(labelKeyTableName, tableName, "15%"));
        // fieldName
        String labelKeyFieldName = LABEL + FIELD_NAME + key;
        flexUnmappedFlex.getItems().add(createFieldLabelAp(labelKeyFieldName, displayName, "15%"));
        // fieldType
        String labelKeyFieldType = LABEL + FIELD_TYPE + key;
        flexUnmappedFlex.getItems().add(createFieldLabelAp(labelKeyFieldType, fieldType, "12%"));
        // is extend
        flexUnmappedFlex.getItems().add(buildIsExtendField(key, isExtend));
        return flexUnmappedFlex;
    }

    /**
     * Uses the localized display name when one is set, and otherwise the property's internal name.
     */
    public static String getPropDisplayName(DynamicProperty property) {
        LocaleString displayName = property.getDisplayName();
        if (null != displayName) {
            return displayName.getLocaleValue();
        } else {
            return property.getName();
        }
    }

    /**
     * Common field row with a light background and gray 1px borders on all four sides.
     */
    public static FlexPanelAp createUnselectedUnmappedFieldAp(String apKey){
        return createFieldApBuilder(apKey).setBackColor(BACKGROUND_COLOR)
                .setBorderBottom(GRAY_SOLID_BORDER)
                .setBorderTop(GRAY_SOLID_BORDER)
                .setBorderLeft(GRAY_SOLID_BORDER)
                .setBorderRight(GRAY_SOLID_BORDER)
                .build();
    }

    /**
     * Common field row with a light background and blue 1px borders on all four sides.
     */
    public static FlexPanelAp createSelectedUnmappedFieldAp(String apKey){
        return createFieldApBuilder(apKey).setBackColor(BACKGROUND_COLOR)
                .setBorderBottom(BLUE_SOLID_BORDER)
                .setBorderTop(BLUE_SOLID_BORDER)
                .setBorderLeft(BLUE_SOLID_BORDER)
                .setBorderRight(BLUE_SOLID_BORDER)
                .build();
    }

    /**
     * 创建字段FlexBuilder
     */
    public static SWCFlexPanelAp.Builder createFieldApBuilder(String apKey) {

        // 创建flex
        return new SWCFlexPanelAp.Builder(apKey)
                .setWrap(false)
                .setDirection("row")
                .setJustifyContent("space-between")
                .setAlignItems("center")
                .setGrow(0)
                .setShrink(0)
                .setMarginTop("10px")
                .setPaddingLeft("15px")
                .setPaddingRight("15px")
                .setRadius("3px")
                .setHeight("37px")
                .setClickable(true);
    }

    /**
     * 创建字段标签
     */
    public static LabelAp createFieldLabelAp(String apKey, String text, String width) {
        // All field labels use 12px text; the width is a CSS-style string such as "15%".
        LabelAp label = new SWCLabelAp.Builder(apKey)
                .setWidth(new LocaleString(width))
                .setFontSize(12)
                .setName(text)
                .build();
        return label;
    }

    /**
     * 创建扩展小方块
     */
    public static FlexPanelAp buildIsExtendField(String fieldName, boolean isExtend) {
        // 1、边框颜色
        String color = COLOR_BLUE;

        String borderStyle = SOLID_1PX + color;

        FlexPanelAp flex = new SWCFlexPanelAp.Builder(FIELDFLEX_PREFIX + FIELD_ISEXTEND + fieldName)
                .setDirection("row")
                .setJustifyContent("center")
                .setAlignItems("center")
                .setGrow(0)
                .setShrink(0)
                .setHeight("20px")
                .setWidth("20px")
                .setOverflow("visible")
                .setBorderBottom(borderStyle)
                .setBorderTop(borderStyle)
                .setBorderLeft(borderStyle)
                .setBorderRight(borderStyle)
                .build();

        // 2、字体大小颜色
        LabelAp label;
        // 是否扩展字段标识
        if (isExtend) {
            // Extended fields show the text of resource key FieldMapConfDrawPageUtil_18; all
            // others show FieldMapConfDrawPageUtil_14. Both texts are blue.
            label = new SWCLabelAp.Builder(LABEL + FIELD_ISEXTEND + fieldName)
                    .setFontSize(12)
                    .setForeColor(color)
                    .setName(ResManager.loadKDString("扩", "FieldMapConfDrawPageUtil_18", "swc-hsbs-formplugin"))
                    .build();
        } else {
            label = new SWCLabelAp.Builder(LABEL + FIELD_ISEXTEND + fieldName)
                    .setFontSize(12)
                    .setForeColor(color)
                    .setName(ResManager.loadKDString("预", "FieldMapConfDrawPageUtil_14", "swc-hsbs-formplugin"))
                    .build();
        }
        flex.getItems().add(label);
        return flex;
    }

    /**
     * 字段类型转译
     *
     * @param className 字段类型
     * @return mainControl  返回多语言字段类型
     */
    public static String getFieldTypeName(String className) {
        // Any class name missing from the map, including null, gives an empty string instead of an
        // exception. For example, "java.lang.Integer" gives the text of resource
        // FieldMapConfDrawPageUtil_7.
        if (FIELD_TYPE_MAP.get(className) == null) {
            return "";
        }
        return FIELD_TYPE_MAP.get(className).loadKDString();
    }

    /**
     * Keys are type names as returned by getName on a property type, so primitive names such as
     * "int" and boxed names such as "java.lang.Integer" are listed separately. Both map to the
     * same resource key.
     */
    public static final Map<String, SWCI18NParam> FIELD_TYPE_MAP;

    static {
        // 13 entries stay below the resize threshold of 16 × 0.95 = 15.2, so the map is never
        // rehashed while being filled.
        Map<String, SWCI18NParam> temp = new HashMap<>(16, 0.95f);
        // 类型集合翻译
        temp.put("kd.bos.dataentity.entity.ILocaleString", new SWCI18NParam("多语言文本", "FieldMapConfDrawPageUtil_0", "swc-hsbs-formplugin"));
        temp.put("java.lang.String", new SWCI18NParam("文本", "FieldMapConfDrawPageUtil_1", "swc-hsbs-formplugin"));
        temp.put("java.util.Date", new SWCI18NParam("时间", "FieldMapConfDrawPageUtil_3", "swc-hsbs-formplugin"));
        temp.put("boolean", new SWCI18NParam("布尔值", "FieldMapConfDrawPageUtil_2", "swc-hsbs-formplugin"));
        temp.put("long", new SWCI18NParam("长整数", "FieldMapConfDrawPageUtil_6", "swc-hsbs-formplugin"));
        temp.put("int", new SWCI18NParam("整数", "FieldMapConfDrawPageUtil_7", "swc-hsbs-formplugin"));
        temp.put("float", new SWCI18NParam("小数", "FieldMapConfDrawPageUtil_5", "swc-hsbs-formplugin"));
        // float, BigDecimal and Float all share resource key FieldMapConfDrawPageUtil_5, so they
        // show the same type label.
        temp.put("java.math.BigDecimal", new SWCI18NParam("小数", "FieldMapConfDrawPageUtil_5", "swc-hsbs-formplugin"));
        temp.put("java.lang.Float", new SWCI18NParam("小数", "FieldMapConfDrawPageUtil_5", "swc-hsbs-formplugin"));
        temp.put("kd.bos.dataentity.entity.DynamicObject", new SWCI18NParam("实体", "FieldMapConfDrawPageUtil_8", "swc-hsbs-formplugin"));
        temp.put("java.lang.Long", new SWCI18NParam("长整数", "FieldMapConfDrawPageUtil_6", "swc-hsbs-formplugin"));
        temp.put("java.lang.Integer", new SWCI18NParam("整数", "FieldMapConfDrawPageUtil_7", "swc-hsbs-formplugin"));
        temp.put("java.lang.Boolean", new SWCI18NParam("布尔值", "FieldMapConfDrawPageUtil_2", "swc-hsbs-formplugin"));
        // Wrapped as unmodifiable, so any put on the public field throws
        // UnsupportedOperationException.
        FIELD_TYPE_MAP = Collections.unmodifiableMap(temp);
    }

    /**
     * Vertical container that stacks unmapped field rows at the top and stretches them to its
     * width, with no padding.
     */
    public static FlexPanelAp createUnmappedFieldsContainerFlex(String apKey){
        return new SWCFlexPanelAp.Builder(apKey)
                .setWrap(false)
                .setDirection("column")
                .setJustifyContent("flex-start")
                .setAlignItems("stretch")
                .setGrow(0)
                .setShrink(0)
                .build();
    }

    /**
     * Same vertical container as createUnmappedFieldsContainerFlex, plus 5px top and bottom and
     * 15px left and right padding around the mapped rows.
     */
    public static FlexPanelAp createMappedFieldsContainerFlex(String apKey){
        return new SWCFlexPanelAp.Builder(apKey)
                .setWrap(false)
                .setDirection("column")
                .setJustifyContent("flex-start")
                .setAlignItems("stretch")
                .setGrow(0)
                .setShrink(0)
                .setPaddingBottom("5px")
                .setPaddingTop("5px")
                .setPaddingLeft("15px")
                .setPaddingRight("15px")
                .build();
    }
}
