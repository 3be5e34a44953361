/*
 * Turns an API description XML string into an ApiDataList: one ApiData per data element with its
 * entity and description attributes, and one ApiDataEntity per field element beneath it, copied
 * attribute by attribute with no checks.
 */
package kd.swc.hsbs.common.util;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import kd.swc.hsbs.common.vo.ApiData;
import kd.swc.hsbs.common.vo.ApiDataEntity;
import kd.swc.hsbs.common.vo.ApiDataList;

/**
 * API描述XML解析：&lt;api&gt;&lt;data entity description&gt;&lt;field name queryField queryFieldName
 * queryFieldRelEntity type/&gt;&lt;/data&gt;&lt;/api&gt;
 */
public class XmlUtils {

    public static ApiDataList parse(String xml) {
        ApiDataList result = new ApiDataList();
        // Null or blank input gives an empty list rather than an error.
        if (xml == null || xml.trim().isEmpty()) {
            return result;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // With DOCTYPE declarations disallowed, any document that declares one fails to parse
            // and surfaces as the IllegalArgumentException below.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            // Tag lookups search all descendants, so data elements are found at any depth, and a
            // field inside a nested data element is listed under both data entries.
            NodeList datas = doc.getElementsByTagName("data");
            for (int i = 0; i < datas.getLength(); i++) {
                Element data = (Element) datas.item(i);
                ApiData apiData = new ApiData();
                apiData.setEntity(data.getAttribute("entity"));
                apiData.setDescription(data.getAttribute("description"));
                NodeList fields = data.getElementsByTagName("field");
                for (int j = 0; j < fields.getLength(); j++) {
                    Element field = (Element) fields.item(j);
                    ApiDataEntity entity = new ApiDataEntity();
                    // An absent attribute is read as an empty string, not null.
                    entity.setName(field.getAttribute("name"));
                    entity.setQueryField(field.getAttribute("queryField"));
                    entity.setQueryFieldName(field.getAttribute("queryFieldName"));
                    entity.setQueryFieldRelEntity(field.getAttribute("queryFieldRelEntity"));
                    entity.setType(field.getAttribute("type"));
                    apiData.getDataEntityList().add(entity);
                }
                result.getDataList().add(apiData);
            }
            return result;
        } catch (Exception e) {
            // Any failure, malformed XML or parser setup alike, is wrapped with the parser's
            // message.
            throw new IllegalArgumentException("Invalid API description: " + e.getMessage(), e);
        }
    }
}
