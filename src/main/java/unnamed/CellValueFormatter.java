package unnamed;

/**
 * 单元格格式化接口
 */
public interface CellValueFormatter {
    /**
     * 对值进行格式化，返回格式化类型的索引
     */
    int findIndex(int type, int index, String value);
    
    /**
     * 对index指定的格式到String值的转换
     * @param type 格式化的类型
     * @param index 格式化类型中的索引
     * @param value 要使用该值的格式化
     * @return formatted string
     **/
    String formatValue(int type, int index, int value);
    
    /**
     * 比较两个字段值的大小
     * @param type 格式化的类型
     * @param index 格式化类型中的索引
     **/
    int compareValues(int type, int index, int secondOffset);

    /**
     * Kind values 1 to 3.
     */
    final static int KIND_TEXT = 1;
    final static int KIND_NUMBER = 2;
    final static int KIND_DATE = 3;

    /**
     * Event codes start at 100 and so never equal the kind values 1 to 3.
     */
    final static int EVENT_CHANGED = 100;
    final static int EVENT_REMOVED = 101;
}
