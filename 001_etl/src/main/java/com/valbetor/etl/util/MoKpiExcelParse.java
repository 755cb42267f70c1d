/*
 * Converts the Chinese, often full-width, descriptors of a KPI definition spreadsheet into the
 * short English codes used for mobile report definitions. One public method serves each kind of
 * cell: the tab type, a query-condition cell Y(type,format,required,default), a list-data format
 * such as S:(a_b), a sum cell Y(是,合计,是) and a view-join text. Each of the four text parsers first
 * passes its input through toSemiangle, so full-width commas, parentheses and colons become ASCII
 * before any indexOf or split. The class keeps no state, and the condition and sum results
 * separate their fields with "_@_".
 */
package com.valbetor.etl.util;

import com.valbetor.jraf.util.StringUtil;

/**
 *
 * 功能描述：移动指标指标文件定义解析
 *
 * 影响表名： 无
 */
public class MoKpiExcelParse {
	/** 1：数据表空间  | 2：指标项表 */
	private static final String TABLE_TYPE_DATA = "1";
	/**
	 * Only the exact tab title 指标数据 maps to this code; every other title, null included, gets
	 * TABLE_TYPE_DATA.
	 */
	private static final String TABLE_TYPE_ITEM = "2";
	/** 查询条件类型 */
	private static final String QUERYCOND_TYPE_TEXT = "text";
	private static final String QUERYCOND_TYPE_SELECT = "select";
	private static final String QUERYCOND_TYPE_CHECKBOX = "checkbox";
	private static final String QUERYCOND_TYPE_DIALOG = "dialog";
	private static final String QUERYCOND_TYPE_DT = "dt";//日期控件
	private static final String QUERYCOND_TYPE_BWDT = "bwdt";//区间日期控件
	private static final String QUERYCOND_TYPE_BWTX = "bwtx";//区间文本框
	/** 查询条件格式 */
	private static final String QUERYCOND_FMT_NULL = "0";
	private static final String QUERYCOND_FMT_DIA_BRCHNO = "brchno";
	private static final String QUERYCOND_FMT_DIA_USER = "user";
	/**
	 * Required flag written into the third field of a parsed query condition: 必填 gives "1", any
	 * other text gives "0".
	 */
	private static final String QUERYCOND_NOREQ="0";
	private static final String QUERYCOND_ISREQ="1";
	/**
	 * List-data format prefixes, compared ignoring case, so the caller's own case of the letter is
	 * kept in the output.
	 */
	private static final String LISTDATA_FMT_MONEY="M";
	private static final String LISTDATA_FMT_SELECT="S";
	private static final String LISTDATA_FMT_DATE="D";
	/** 是否合计 */
	private static final String SUM_NO = "0";
	private static final String SUM_YES = "1";
	/** 是否分组合计 */
	private static final String SUM_GROUP_NO="0";
	private static final String SUM_GROUP_YES="1";
	/** 合计字段类型 */
	private static final String SUM_TYPE_NULL = "0";
	private static final String SUM_TYPE_SUM = "sum";
	private static final String SUM_TYPE_AVG = "avg";
	private static final String SUM_TYPE_COUNT = "count";
	private static final String SUM_TYPE_LSUM = "lsum";
	/** 是否超链接 */
	private static final String AHREF_NO = "0";
	private static final String AHREF_YES="1";
	/** 超链接参数是否系统带入 */
	private static final String AHREF_PARA_NO="0";

	/**
	 *
	 * 获取表的类型 指标页签的默认为1-数据表空间； 2-指标项表
	 * @param tabCN
	 * @return
	 */
	public static String parseTabType(String tabCN) {
        if ("指标数据".equals(tabCN)) {
            return TABLE_TYPE_ITEM;
        }
        return TABLE_TYPE_DATA;
    }
	/**
	 *
	 * 转换第一个单元格的类型 MO_COL_COND 解析： 将原文件中的中文标识转化成英文标识：
	 *
	 * 输入框 text 区间输入框 bwtx 弹出框 dialog 日期控件 dt 区间日期控件 bwdt 下拉框 select 复选框 checkbox
	 * 格式由: Y(类型,格式,是否必填,默认值) --- Y(类型_@_格式_@_是否必填_@_默认值)
	 *
	 * @param colcondcn
	 * @return
	 */
	public static String parseColcond(String colcondcn) {
		if (!StringUtil.isObjNullOrEmpty(colcondcn)) {
			colcondcn = toSemiangle(colcondcn);
			// The Y and comma may appear anywhere in the text, and the Y( prefix and closing
			// character are not checked. Worked example from main: Y(下拉框，币种（pams_crcycd）,非必填，CNY)
			// becomes Y(select_@_pams,crcycd_@_0_@_CNY).
			if (colcondcn.indexOf("Y") > -1 && colcondcn.indexOf(",") > -1) {
				StringBuffer sb = new StringBuffer("Y(");
				colcondcn = colcondcn.substring(colcondcn.indexOf("(") + 1, colcondcn.length() - 1);
				String[] paraArr=colcondcn.split(",");
				// Fewer than four parts falls through, so the caller gets the inner text without
				// Y( and the last character, not the original cell.
				if(paraArr.length>3){
					//0:控件类型
					paraArr[0] = parseColondType(paraArr[0].trim());
					sb.append(paraArr[0]+"_@_");
					//1:格式
					paraArr[1] = parseColondFmt(paraArr[0], paraArr[1]);
					sb.append(paraArr[1]+"_@_");
					//2:是否必填
					paraArr[2] = paraseColondIsReq(paraArr[2]);
					sb.append(paraArr[2]+"_@_");
					//3:默认值
					sb.append(paraseColondDefaulVal(paraArr[3].trim())+")");
					return sb.toString();
				}
			}
		}
		return colcondcn;
	}

	/**
	 * The marker 无 (none) becomes "##", and any other default is kept as given.
	 */
	private static String paraseColondDefaulVal(String defval) {
		if(!"无".equals(defval)){
			return defval;
		}
		return "##";
	}
	/**
	 *   将原文件中的中文标识转化成英文标识：
	 *  数字：M 字典：S 日期：D
		如：M:    -----    M:,
	      S:(0001_1002)    --- S:0001,1002
	 * @param fm
	 * @return
	 */
	public static String parseListDataFmt(String fm) {
		if (!StringUtil.isObjNullOrEmpty(fm)) {
			fm=toSemiangle(fm);
			 // The text must contain a colon, because indexOf returns -1 otherwise and
			 // substring(0, -1) throws. Examples: M: gives M:, and S:(0001_1002) gives
			 // S:0001,1002.
			 String tp= fm.substring(0, fm.indexOf(":"));
			 if(LISTDATA_FMT_MONEY.equalsIgnoreCase(tp)){
				 return tp+":,";
			 }else if(LISTDATA_FMT_SELECT.equalsIgnoreCase(tp)){
				 //字典格式
				 String dictna=fm.substring(fm.indexOf(":")+1, fm.length());
				 return tp+":"+toDickFmt(dictna);
			 }else if(LISTDATA_FMT_DATE.equalsIgnoreCase(tp)){
				 //日期格式
				 String dtfmt=fm.substring(fm.indexOf(":")+1, fm.length());
				 return  tp+":"+toDtFmt(dtfmt);
			 }else{
				 // Unknown prefixes keep their text after the colon unchanged.
				 return tp+":"+fm.substring(fm.indexOf(":")+1, fm.length());
			 }
		}
		return fm;
	}
	private static String toDtFmt(String dtfmt) {
		if(!StringUtil.isObjNullOrEmpty(dtfmt)){
			dtfmt=dtfmt.replace("Y", "y");
			dtfmt=dtfmt.replace("D", "d");
			// Every lowercase m first becomes month M. Only the part from the first h or H onward
			// is turned back to minute m. Example: YYYY-mm-DD hh:mm gives yyyy-MM-dd hh:MM and
			// then yyyy-MM-dd hh:mm.
			dtfmt=dtfmt.replace("m", "M"); //-月： M  ; 分： m
			if(dtfmt.indexOf("h")>-1){
				String str1=dtfmt.substring(0, dtfmt.indexOf("h"));
				String str2=dtfmt.substring(dtfmt.indexOf("h"), dtfmt.length());
				dtfmt=str1+str2.replace("M", "m");
			}
			if(dtfmt.indexOf("H")>-1){
				String str1=dtfmt.substring(0, dtfmt.indexOf("H"));
				String str2=dtfmt.substring(dtfmt.indexOf("H"), dtfmt.length());
				dtfmt=str1+str2.replace("M", "m");
			}
		}

		return dtfmt;
	}
	private static String paraseColondIsReq(String isreqcn) {
		if("必填".equals(isreqcn)){
			return QUERYCOND_ISREQ;
		}else{
			return QUERYCOND_NOREQ;
		}
	}
	private static String parseColondFmt(String cltp, String clfmcn) {
		// Types with no format, including unknown types passed through by parseColondType, get
		// "0".
		String clfm=QUERYCOND_FMT_NULL;
		if(QUERYCOND_TYPE_TEXT.equals(cltp)){
			//输入框
			clfm=QUERYCOND_FMT_NULL;
		}else if(QUERYCOND_TYPE_BWTX.equals(cltp)){
			//区间文本框
			clfm=QUERYCOND_FMT_NULL;
		}else if(QUERYCOND_TYPE_DIALOG.equals(cltp)){
			//弹出框
			if("人员".equals(clfmcn)){
				clfm=QUERYCOND_FMT_DIA_USER;
			}else{
				// Only the exact text 人员 selects the user dialog; any other dialog format falls
				// back to brchno.
				clfm=QUERYCOND_FMT_DIA_BRCHNO;
			}
		}else if(QUERYCOND_TYPE_DT.equals(cltp)){
			//日期控件
			clfm=toDtFmt(toSemiangle(clfmcn));
		}else if(QUERYCOND_TYPE_BWDT.equals(cltp)){
			//区间日期控件
			 clfm=toDtFmt(toSemiangle(clfmcn));
		}else if(QUERYCOND_TYPE_SELECT.equals(cltp)){
			//下拉框
			 clfm=toDickFmt(clfmcn);
		}else if(QUERYCOND_TYPE_CHECKBOX.equals(cltp)){
			//复选框
			 clfm=toDickFmt(clfmcn);
		}
		return clfm;
	}
	private static String toDickFmt(String clfmcn) {
		 clfmcn=toSemiangle(clfmcn);
		 // Expects text such as 币种(pams_crcycd). The part inside the parentheses is split at its
		 // first underscore, giving pams,crcycd. A missing ")" or "_" makes substring throw.
		 clfmcn=clfmcn.substring(clfmcn.indexOf("(")+1, clfmcn.indexOf(")"));
		 String paramp=clfmcn.substring(0,clfmcn.indexOf("_"));
		 String paratp=clfmcn.substring(clfmcn.indexOf("_")+1);
		 return paramp+","+paratp;
	}
	private static String parseColondType(String coltp) {
		if("输入框".equals(coltp)){
			return  QUERYCOND_TYPE_TEXT;
		}else if("区间输入框".equals(coltp)){
			return QUERYCOND_TYPE_BWTX;
		}else if("弹出框".equals(coltp)){
			return QUERYCOND_TYPE_DIALOG;
		}else if("日期控件".equals(coltp)){
			return QUERYCOND_TYPE_DT;
		}else if("区间日期控件".equals(coltp)){
			return QUERYCOND_TYPE_BWDT;
		}else if("下拉框".equals(coltp)){
			return QUERYCOND_TYPE_SELECT;
		}else if("复选框".equals(coltp)){
			return QUERYCOND_TYPE_CHECKBOX;
		}else{
			// Unrecognised control names are returned unchanged, so parseColondFmt then yields "0"
			// for them.
			return coltp;
		}
	}
	/**
	 *
	 * 将全角字符转化成半角字符
	 *
	 * @param src
	 * @return
	 */
	public static String toSemiangle(String src) {
		char[] c = src.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// The ideographic space 12288 becomes an ASCII space. Full-width forms above 65280 and
			// below 65375 shift down by 65248 to their ASCII twins, for example '，' 65292 becomes
			// ',' 44. All other characters are kept.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return String.valueOf(c);
	}

	/**
	 *
	 * 转换第四个单元格的内容 MO_COL_SUM 解析： 将原文件中的中文标识转化成英文标识：
	 *
	 * 是/否 --- 1/0 合计类型中文标识转化: 合计 sum 小计 lsum 平均 avg 个数 count 其他 0
	 * 格式由: Y(是,合计,是) ---> 1_@_sum_@_1
	 *
	 * @param sumstr
	 * @return
	 */
	public static String parsSum(String sumstr) {
		if (!StringUtil.isObjNullOrEmpty(sumstr)) {
			sumstr = toSemiangle(sumstr);
			if (sumstr.indexOf("Y") > -1 && sumstr.indexOf(",") > -1) {
				// Strips exactly two leading characters and the last one, which assumes the Y( ...
				// ) shape. Example: Y(是,合计,是) gives 1_@_sum_@_1.
				sumstr = sumstr.substring(2, sumstr.length() - 1);
				String[] sumArr = sumstr.split(",");
				// Only the first three parts are read, so extra parts are ignored. With fewer than
				// three, the stripped inner text is returned.
				if (sumArr.length > 2) {
				    sumArr[0] = "是".equals(sumArr[0]) ? SUM_YES : SUM_NO;
					sumArr[1] = parseSumType(sumArr[1]);
					sumArr[2]= "是".equals(sumArr[2]) ? SUM_GROUP_YES : SUM_GROUP_NO;
					return sumArr[0] + "_@_" + sumArr[1] +"_@_"+sumArr[2];
				}
			}
		}
		return sumstr;
	}

	/**
	 * 转换合计类型的中文标识
	 *
	 * @param sumtp
	 * @return
	 */
	private static String parseSumType(String sumtp) {
		if (!StringUtil.isObjNullOrEmpty(sumtp)) {
			// Several sum types may be joined with "|". Each is converted in turn, and the
			// trailing "|" added by the loop is cut off, so 合计|小计 gives sum|lsum.
			if(sumtp.indexOf("|")>-1){
				 String[] sumtps=sumtp.split("\\|");
				 String str="";
				for (String s:sumtps){
					str+=parseSumTypeOne(s)+"|";
				}
				return str.substring(0,str.length()-1);
			}else{
				return parseSumTypeOne(sumtp);
			}
		}
		return sumtp;
	}

	private static String parseSumTypeOne(String s) {
		if (!StringUtil.isObjNullOrEmpty(s)) {
			// 合计 and 小计 must match exactly, while 平均 and 个数 only need to appear inside the text.
			// Anything else gives "0".
			if ("合计".equals(s)) {
				return SUM_TYPE_SUM;
			} else if ("小计".equals(s)) {
				return SUM_TYPE_LSUM;
			} else if (s.indexOf("平均") > -1) {
				return SUM_TYPE_AVG;
			} else if(s.indexOf("个数") > -1){
				return SUM_TYPE_COUNT;
			} else {
				return SUM_TYPE_NULL;
			}
		}
		return s;
	}

	/**
	 *
	 * MO_KPI_1_SPLSPACE TAB_SQL: 生成关联视图的连接语句
	 * 格式：视图名(xxx,视图字段,表字段|视图字段,表字段)
	 * 结果：jointp 视图名 ON 视图名.视图字段 = tabsql.表字段 AND ...
	 *
	 * @param datavw
	 * @param tabsql
	 * @param jointp
	 * @return
	 */
	public static String parseDatavw(String datavw, String tabsql, String jointp) {
		StringBuffer sb = new StringBuffer();
		// An empty view text or table alias yields an empty string, which callers receive as no
		// join clause.
		if (!StringUtil.isObjNullOrEmpty(tabsql) && !StringUtil.isObjNullOrEmpty(datavw)) {
			datavw = toSemiangle(datavw);
			String vwna = datavw.substring(0, datavw.indexOf("("));
			datavw = datavw.substring(datavw.indexOf("(") + 1, datavw.indexOf(")"));
			// Drops the first comma-separated item inside the parentheses, so only field pairs
			// remain. Example: V_A(x,C1,T1|C2,T2) with tabsql t and jointp LEFT JOIN gives LEFT
			// JOIN V_A ON V_A.C1 = t.T1 AND V_A.C2 = t.T2 followed by a space.
			datavw = datavw.substring(datavw.indexOf(",") + 1);
			String[] viewarr = datavw.split("\\|");
			int n = 0;
			for (String vcl : viewarr) {
				String[] clarr = vcl.split(",");
				// Pairs without exactly two fields are skipped and not counted, so the first
				// accepted pair always carries the join keyword and ON.
				if (clarr.length == 2) {
					if (n == 0) {
						sb.append(
								jointp + " " + vwna + " ON " + vwna + "." + clarr[0] + " = " + tabsql + "." + clarr[1]);
					} else {
						sb.append(" AND " + vwna + "." + clarr[0] + " = " + tabsql + "." + clarr[1] + " ");
					}
					n++;
				}
			}
		}
		return sb.toString();
	}

	public static void main(String[] args) {

		// The sample uses full-width punctuation to exercise toSemiangle. It prints
		// Y(select_@_pams,crcycd_@_0_@_CNY).
		String ss="Y(下拉框，币种（pams_crcycd）,非必填，CNY)";
		System.out.println(parseColcond(ss));
	}

}
