package com.zenratra.sdk.cconfig.util;

import com.zenratra.sdk.cconfig.model.Experiment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JsonFormatter {

    //增加tab
    private static void appendIndent(StringBuilder jsonFormat, int indent) {
        try {
            for (int i = 0; i < indent; i++) {
                jsonFormat.append('\t');
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("JSONUtils addIndentBlank " + e.getMessage());
        }
    }

    /**
     * 格式化json
     * @hide
     */
    public static String format(String json) {
        try {
            if (json==null || "".equals(json)){
                return "";
            }
            int index = 0;
            int indentLevel = 0;// 当前缩进层级
            boolean innerQuotes = false;// 是否处于双引号内部，双引号内部的{或}不做处理
            StringBuilder jsonFormat = new StringBuilder();
            char lastChar = '\u0000';
            while (index < json.length()) {
                char tempChar = json.charAt(index);
                switch (tempChar) {
                    case '\\':
                        jsonFormat.append(tempChar);
                        break;
                    case '"': {
                        if (lastChar != '\\') {
                            innerQuotes = !innerQuotes;
                        }
                        jsonFormat.append(tempChar);
                        break;
                    }
                    case ',': {
                        jsonFormat.append(tempChar);
                        if (lastChar != '\\' && !innerQuotes) {
                            jsonFormat.append('\n');
                            appendIndent(jsonFormat, indentLevel);
                        }
                        break;
                    }
                    case ']':
                    case '}': {
                        if (!innerQuotes) {
                            jsonFormat.append('\n');
                            indentLevel--;
                            appendIndent(jsonFormat, indentLevel);
                        }
                        jsonFormat.append(tempChar);
                        break;
                    }
                    case '[':
                    case '{': {
                        jsonFormat.append(tempChar);
                        if (!innerQuotes) {
                            jsonFormat.append('\n');
                            indentLevel++;
                            appendIndent(jsonFormat, indentLevel);
                        }
                        break;
                    }
                    default: {
                        jsonFormat.append(tempChar);
                        break;
                    }
                }
                // An escaped backslash escapes nothing after it.
                lastChar = (tempChar == '\\' && lastChar == '\\') ? '\u0000' : tempChar;
                index++;
            }
            return jsonFormat.toString();
        }catch (Exception e){
            e.printStackTrace();
            Logger.error("JSONUtils formatJson " + e.getMessage());
        }
        return "";
    }

    /**
     * 把map转成可读字符串
     * @hide
     */
    public static String mapToString(Map<String,Experiment>  experiments) {
        StringBuffer buffer = new StringBuffer();
        if (experiments!=null){
            for (Map.Entry<String,Experiment> entry : experiments.entrySet()){
                String key = entry.getKey();
                Experiment experiment = entry.getValue();
                buffer.append("\n[K] -> "+key + " [V] -> " + experiment.toString()+"\n");
            }
        }
        return buffer.toString();
    }

    /**
     * 把map转成可读字符串
     * @hide
     */
    public static String concurrentMapToString(ConcurrentHashMap<String,Experiment>  experiments) {
        StringBuffer buffer = new StringBuffer();
        if (experiments!=null){
            for (Map.Entry<String,Experiment> entry : experiments.entrySet()){
                String key = entry.getKey();
                Experiment experiment = entry.getValue();
                buffer.append("\n[K] -> "+key + " [V] -> " + experiment.toString()+"\n");
            }
        }
        return buffer.toString();
    }
}
