package com.syrera.common.context;

import java.io.File;

public interface Constants {

    String FILE_SEPARATOR = File.separator;
    String SPLIT_CHAR = "\u0006";
    String FIELD_SEPARATOR = ",";

    String TO_DATE_BEGIN = "to_date(";
    String TO_DATE_END = ",'dd-mm-yyyy hh24:mi:ss')";

    String SHOW_PAGE_NUMBER = "showPage";
    String PAGE_ROW_NUMBER = "pageRowNum";
    int DEFAULT_PAGE_ROW_NUMBER = 10;
    String REQUEST_PAGE_INFO = "page";

    String ORDER_TYPE = "ordertype";
    String ORDER_BY = "orderby";
    String SORT_TYPE = "sortType";
    String NODATA = "nodata";
    String ORDER_NAME = "ordername";
    String NO_STRING = "";
    String API = "api";
    String METHOD = "method";
    
    String DESC = "desc";
    String ADDRESS = "address";
    String DEFAULT_ACCOUNT = "defaultaccount";
    String DEFAULT_SECRET = "defaultpassword";
    String DEFAULT_CONSUMERCODE = "consumerCode";

    /**
     * Method is not available
     */
    String METAHOD_NOT＿AVAILABLE = "Method is not available";
    
    String RETURN_PATH_JSP = "/WEB-INF/jsp/";
    String RETURN_PATH_CONF = "/WEB-INF/classes/conf/";
    String RETURN_PATH_HTML = "/html/";
    String MESSAGE_CONFIG_BEAN = "messageConfigBean";
    
    /**
     * CONSTANT SERVICE TYPE
     */
    String SERVICE_OPERATIONTYPE_MAIL="MAIL";
    String SERVICE_OPERATIONTYPE_MSG="MSG";
    
    /**
     * CONSTANT JMS Queue SERVICE TYPE
     */
    String JMS_SERVICE_MESSAGE_TYPE_SEND="0";
    String JMS_SERVICE_MESSAGE_TYPE_ACK="1";
    
    String REGION_LEVEL1_2_3_STATUS_0="REGION_LEVEL1_2_3_STATUS_0";
    String BUSINESS_STATUS_0="BUSINESS_STATUS_0";
    String POSITION_STATUS_0="POSITION_STATUS_0";

    /***
     * const 10
     */
    int LOCAL_PARAMTER_10=10;
    /***
     * const 20
     */
    int LOCAL_PARAMTER_20=20;
    /***
     * const string
     */
    String NOT_SUPPORTED="not supported";
    /**
     * 加密算法的默认密钥
     */
    public static final String DEFULT_KEY_STR = "<DEFAULT_ENCRYPTION_KEY>";
}
