package com.syrera.common.exception;

/**
 * Error codes for FrameException, grouped by prefix: 990001 database, 990003 HTTP, JMS and request
 * errors, 990004 other errors. The values exceed the int range (99000100010 > 2147483647), so they
 * are long constants with an L suffix. Keep each value unique. METAHOD_NOT＿AVAILABLE contains a
 * full-width underscore, so references must use that exact character.
 */
public class MessageCode {
	
	/**
	 * DB connection exception
	 */
    public final static long DB_CONNECTION_EXCEPTION = 99000100010L;
    
    /**
     * Database inserted abnormal
     */
    public final static long DB_INSERT_EXCEPTION = 99000100011L;
    
    /**
     * DB query error
     */
    public final static long DB_QUERY_EXCEPTION = 99000100012L;
    
    /**
     * DB modified abnormal
     */
    public final static long DB_MODIFY_EXCEPTION = 99000100013L;
    
    /**
     * Database deleted abnormal
     */
    public final static long DB_DELETE_EXCEPTION = 99000100014L;
    
    /**
     * Query type setting error
     */
    public final static long QUERY_TYPE_ERROR = 99000100015L;

    /**
     * Execution failed
     */
    public final static long EXEC_PROC_ERROR = 99000100016L;
    
    /**
     * Database exception
     */
    public final static long DB_EXCEPTION=99000100017L;
    
    /**
     * Data uniqueness constraint conflict
     */
    public final static long DB_UNIQUE_ERROR=99000100018L;
    
    
    /**数据库未找到指定数据*/
    public final static long DB_DATA_NO_FIND_ERROR=99000100019L;
    
    
    /**待删除的记录数超出当前会话连接期间最大可删除限制*/
    public final static long DEL_RECODE_MORE_EXIST=99000100020L;

    /***
     * <p>
     * 初始化分区失败
     * </p>
     */
    public final static long INITIAL_PARTITION_FAILURE = 99000100021L;
    /**
     * The Restful Server exception
     */
    public final static long HTTP_SERVER_EXCEPTION = 99000300001L;
    
    /**
     * The Restful Server Response exception
     */
    public final static long HTTP_SERVER_RESPONSE_EXCEPTION = 99000300002L;
    
    /**
     * get JMS Mesage Exeception
     */
    public final static long GET_JMS_MESSAGE_EXCEPTION = 99000300003L;
    
    /**
     * create JMS Mesage Exeception
     */
    public final static long CREATE_JMS_MESSAGE_EXCEPTION = 99000300004L;
    
    /**
     * send JMS Mesage Exeception
     */
    public final static long SEND_JMS_MESSAGE_EXCEPTION = 99000300005L;
    
    /**
     * request parameter error
     */
    public final static long REQUEST_PARAM_ERROR = 99000300006L;
    
    /**
     * bad request method Argument
     */
    public final static long UNKNOW_SIP_REQUEST_METHOD = 99000300007L;
	/**
	 * Unsupported access type
	 */
	public final static long UNSUPPORTED_ACCESSTYPE_EXCEPTION = 99000400001L;
	
	/**
	 * The other exception
	 */
	public final static long OTHER_EXCEPTION = 99000400002L;

	/**
	 * Method is not available
	 */
	public final static long METAHOD_NOT＿AVAILABLE = 99000400003L;
	/**
	 * File upload exception
	 */
	public final static long UPLOAD_FILE_EXCEPTION = 99000400004L;
	
	/**
	 * private construct function
	 */
	private MessageCode(){
		
	}
}
