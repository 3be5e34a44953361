/*
 * Top-level result of XmlUtils.parse, with one ApiData per data element in document order; empty
 * when the input was blank.
 */
package kd.swc.hsbs.common.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The entities of an API description.
 */
public class ApiDataList implements Serializable {
    private List<ApiData> dataList = new ArrayList<>();

    public List<ApiData> getDataList() {
        return dataList;
    }

    public void setDataList(List<ApiData> dataList) {
        this.dataList = dataList;
    }
}
