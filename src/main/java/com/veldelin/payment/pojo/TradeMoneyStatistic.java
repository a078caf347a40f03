/*
 * Carries a set of money totals, each a BigDecimal. They are split by direction (consumption or
 * earnings), by currency (RMB or USD) and by business category (course, live session, project,
 * superior course, live service, exam paper), with an overall total for each direction and
 * currency and a Long id. The class only stores values: no total is computed from the category
 * fields, so whoever fills the object must keep them consistent. Every field starts null, and the
 * constructors fill only some of them, so expect null for any field not set explicitly.
 */
package com.veldelin.payment.pojo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * <p>Title :交易金额统计</p>
 * <p>Description :交易金额统计 </p>
 */
public class TradeMoneyStatistic implements Serializable{

	/**
	 * Fixed serial version; if it changes, instances serialized earlier fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * No constructor takes this identifier, so it stays null until setId is called, even after the
	 * twenty-argument constructor.
	 */
	private Long id;
	//总消费人民币
	private BigDecimal consumRmb;
	//总消费美元
	private BigDecimal consumUsd;
	//总收入人民币
	private BigDecimal earningRmb;
	//总收入美元
	private BigDecimal earningUsd;
	//课程消费人民币
	private BigDecimal courseConsumRmb;
	//课程消费美元
	private BigDecimal courseConsumUsd;
	//课程收入人民币
	private BigDecimal courseEarningRmb;
	//课程收入美元
	private BigDecimal courseEarningUsd;
	//直播消费人民币
	private BigDecimal liveSessionConsumRmb;
	//直播消费美元
	private BigDecimal liveSessionConsumUsd;
	//直播收入人民币
	private BigDecimal liveSessionEarningRmb;
	//直播收入美元
	private BigDecimal liveSessionEarningUsd;
	//项目消费人民币
	private BigDecimal projectConsumRmb;
	//项目消费美元
	private BigDecimal projectConsumUsd;
	//项目收入人民币
	private BigDecimal projectEarningRmb;
	//项目收入美元
	private BigDecimal projectEarningUsd;
	//精品课程消费人民币
	private BigDecimal superiorCourseConsumRmb;
	//精品课程消费美元
	private BigDecimal superiorCourseConsumUsd;
	//精品课程收入人民币
	private BigDecimal superiorCourseEarningRmb;
	//精品课程收入美元
	private BigDecimal superiorCourseEarningUsd;
	//直播服务消费人民币
	private BigDecimal liveServiceConsumRmb;
	//直播服务消费美元
	private BigDecimal liveServiceConsumUsd;
	//直播服务收入人民币
	private BigDecimal liveServiceEarningRmb;
	//直播服务收入美元
	private BigDecimal liveServiceEarningUsd;
	//试卷消费人民币
	private BigDecimal examPaperConsumRmb;
	//试卷消费美元
	private BigDecimal examPaperConsumUsd;
	//试卷收入人民币
	private BigDecimal examPaperEarningRmb;
	//试卷收入美元
	private BigDecimal examPaperEarningUsd;
	/**
	 * Returns the stored reference directly; BigDecimal is immutable, so callers cannot alter this
	 * object's value through it, but the result is null when nothing was set.
	 */
	public BigDecimal getConsumRmb() {
		return consumRmb;
	}
	/**
	 * Stores the argument unchanged, including null and its scale; BigDecimal.equals compares
	 * scale, so 10.0 and 10.00 stored here are not equal even though compareTo returns 0.
	 */
	public void setConsumRmb(BigDecimal consumRmb) {
		this.consumRmb = consumRmb;
	}
	public BigDecimal getConsumUsd() {
		return consumUsd;
	}
	public void setConsumUsd(BigDecimal consumUsd) {
		this.consumUsd = consumUsd;
	}
	/**
	 * Earnings totals are stored independently of consumption totals, and nothing here nets one
	 * against the other.
	 */
	public BigDecimal getEarningRmb() {
		return earningRmb;
	}
	public void setEarningRmb(BigDecimal earningRmb) {
		this.earningRmb = earningRmb;
	}
	public BigDecimal getEarningUsd() {
		return earningUsd;
	}
	public void setEarningUsd(BigDecimal earningUsd) {
		this.earningUsd = earningUsd;
	}
	/**
	 * Course values are filled by the thirteenth to sixteenth parameters of the twenty-argument
	 * constructor, or by these setters.
	 */
	public BigDecimal getCourseConsumRmb() {
		return courseConsumRmb;
	}
	public void setCourseConsumRmb(BigDecimal courseConsumRmb) {
		this.courseConsumRmb = courseConsumRmb;
	}
	public BigDecimal getCourseConsumUsd() {
		return courseConsumUsd;
	}
	public void setCourseConsumUsd(BigDecimal courseConsumUsd) {
		this.courseConsumUsd = courseConsumUsd;
	}
	public BigDecimal getCourseEarningRmb() {
		return courseEarningRmb;
	}
	public void setCourseEarningRmb(BigDecimal courseEarningRmb) {
		this.courseEarningRmb = courseEarningRmb;
	}
	public BigDecimal getCourseEarningUsd() {
		return courseEarningUsd;
	}
	public void setCourseEarningUsd(BigDecimal courseEarningUsd) {
		this.courseEarningUsd = courseEarningUsd;
	}
	/**
	 * Live session values come from the fifth to eighth parameters of the twenty-argument
	 * constructor, or from these setters.
	 */
	public BigDecimal getLiveSessionConsumRmb() {
		return liveSessionConsumRmb;
	}
	public void setLiveSessionConsumRmb(BigDecimal liveSessionConsumRmb) {
		this.liveSessionConsumRmb = liveSessionConsumRmb;
	}
	public BigDecimal getLiveSessionConsumUsd() {
		return liveSessionConsumUsd;
	}
	public void setLiveSessionConsumUsd(BigDecimal liveSessionConsumUsd) {
		this.liveSessionConsumUsd = liveSessionConsumUsd;
	}
	public BigDecimal getLiveSessionEarningRmb() {
		return liveSessionEarningRmb;
	}
	public void setLiveSessionEarningRmb(BigDecimal liveSessionEarningRmb) {
		this.liveSessionEarningRmb = liveSessionEarningRmb;
	}
	public BigDecimal getLiveSessionEarningUsd() {
		return liveSessionEarningUsd;
	}
	public void setLiveSessionEarningUsd(BigDecimal liveSessionEarningUsd) {
		this.liveSessionEarningUsd = liveSessionEarningUsd;
	}
	/**
	 * Project values come from the ninth to twelfth parameters of the twenty-argument constructor,
	 * or from these setters.
	 */
	public BigDecimal getProjectConsumRmb() {
		return projectConsumRmb;
	}
	public void setProjectConsumRmb(BigDecimal projectConsumRmb) {
		this.projectConsumRmb = projectConsumRmb;
	}
	public BigDecimal getProjectConsumUsd() {
		return projectConsumUsd;
	}
	public void setProjectConsumUsd(BigDecimal projectConsumUsd) {
		this.projectConsumUsd = projectConsumUsd;
	}
	public BigDecimal getProjectEarningRmb() {
		return projectEarningRmb;
	}
	public void setProjectEarningRmb(BigDecimal projectEarningRmb) {
		this.projectEarningRmb = projectEarningRmb;
	}
	public BigDecimal getProjectEarningUsd() {
		return projectEarningUsd;
	}
	public void setProjectEarningUsd(BigDecimal projectEarningUsd) {
		this.projectEarningUsd = projectEarningUsd;
	}
	/**
	 * Leaves every field null; callers fill the object through setters afterwards.
	 */
	public TradeMoneyStatistic(){
		
	}
	/**
	 * Sets only the four overall totals; all twenty-four category fields and id stay null, so code
	 * that sums or formats categories must check for null.
	 */
	public TradeMoneyStatistic(BigDecimal consumRmb, BigDecimal consumUsd, BigDecimal earningRmb, BigDecimal earningUsd){
		this.consumRmb = consumRmb;
		this.consumUsd = consumUsd;
		this.earningRmb = earningRmb;
		this.earningUsd = earningUsd;
	}

	/**
	 * The parameters run totals, live session, project, course, superior course, which differs
	 * from the field order, where course follows the totals. Every parameter is a BigDecimal, so a
	 * misplaced argument still compiles: passing course consumption in the fifth slot lands in
	 * liveSessionConsumRmb.
	 */
	public TradeMoneyStatistic(BigDecimal consumRmb, BigDecimal consumUsd, BigDecimal earningRmb, BigDecimal earningUsd,
			BigDecimal liveSessionConsumRmb, BigDecimal liveSessionConsumUsd, BigDecimal liveSessionEarningRmb,
			BigDecimal liveSessionEarningUsd, BigDecimal projectConsumRmb, BigDecimal projectConsumUsd,
			BigDecimal projectEarningRmb, BigDecimal projectEarningUsd, BigDecimal courseConsumRmb, BigDecimal courseConsumUsd,
			BigDecimal courseEarningRmb, BigDecimal courseEarningUsd, BigDecimal superiorCourseConsumRmb, BigDecimal superiorCourseConsumUsd,
			BigDecimal superiorCourseEarningRmb, BigDecimal superiorCourseEarningUsd) {
		this.consumRmb = consumRmb;
		this.consumUsd = consumUsd;
		this.earningRmb = earningRmb;
		this.earningUsd = earningUsd;
		this.liveSessionConsumRmb = liveSessionConsumRmb;
		this.liveSessionConsumUsd = liveSessionConsumUsd;
		this.liveSessionEarningRmb = liveSessionEarningRmb;
		this.liveSessionEarningUsd = liveSessionEarningUsd;
		this.projectConsumRmb = projectConsumRmb;
		this.projectConsumUsd = projectConsumUsd;
		this.projectEarningRmb = projectEarningRmb;
		this.projectEarningUsd = projectEarningUsd;
		this.courseConsumRmb = courseConsumRmb;
		this.courseConsumUsd = courseConsumUsd;
		this.courseEarningRmb = courseEarningRmb;
		this.courseEarningUsd = courseEarningUsd;
		this.superiorCourseConsumRmb = superiorCourseConsumRmb;
		this.superiorCourseConsumUsd = superiorCourseConsumUsd;
		this.superiorCourseEarningRmb = superiorCourseEarningRmb;
		// The eight live service and exam paper fields and id are not parameters here and remain
		// null after this constructor.
		this.superiorCourseEarningUsd = superiorCourseEarningUsd;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	/**
	 * Superior course values are set by the twenty-argument constructor or by these setters; the
	 * four-argument constructor leaves them null.
	 */
	public BigDecimal getSuperiorCourseConsumRmb() {
		return superiorCourseConsumRmb;
	}
	public void setSuperiorCourseConsumRmb(BigDecimal superiorCourseConsumRmb) {
		this.superiorCourseConsumRmb = superiorCourseConsumRmb;
	}
	public BigDecimal getSuperiorCourseConsumUsd() {
		return superiorCourseConsumUsd;
	}
	public void setSuperiorCourseConsumUsd(BigDecimal superiorCourseConsumUsd) {
		this.superiorCourseConsumUsd = superiorCourseConsumUsd;
	}
	public BigDecimal getSuperiorCourseEarningRmb() {
		return superiorCourseEarningRmb;
	}
	public void setSuperiorCourseEarningRmb(BigDecimal superiorCourseEarningRmb) {
		this.superiorCourseEarningRmb = superiorCourseEarningRmb;
	}
	public BigDecimal getSuperiorCourseEarningUsd() {
		return superiorCourseEarningUsd;
	}
	public void setSuperiorCourseEarningUsd(BigDecimal superiorCourseEarningUsd) {
		this.superiorCourseEarningUsd = superiorCourseEarningUsd;
	}
	/**
	 * Neither constructor takes live service values, so these setters are the only way they become
	 * non-null.
	 */
	public BigDecimal getLiveServiceConsumRmb() {
		return liveServiceConsumRmb;
	}
	public void setLiveServiceConsumRmb(BigDecimal liveServiceConsumRmb) {
		this.liveServiceConsumRmb = liveServiceConsumRmb;
	}
	public BigDecimal getLiveServiceConsumUsd() {
		return liveServiceConsumUsd;
	}
	public void setLiveServiceConsumUsd(BigDecimal liveServiceConsumUsd) {
		this.liveServiceConsumUsd = liveServiceConsumUsd;
	}
	public BigDecimal getLiveServiceEarningRmb() {
		return liveServiceEarningRmb;
	}
	public void setLiveServiceEarningRmb(BigDecimal liveServiceEarningRmb) {
		this.liveServiceEarningRmb = liveServiceEarningRmb;
	}
	public BigDecimal getLiveServiceEarningUsd() {
		return liveServiceEarningUsd;
	}
	public void setLiveServiceEarningUsd(BigDecimal liveServiceEarningUsd) {
		this.liveServiceEarningUsd = liveServiceEarningUsd;
	}
	/**
	 * Like live service values, exam paper values can be set only through setters and stay null
	 * otherwise.
	 */
	public BigDecimal getExamPaperConsumRmb() {
		return examPaperConsumRmb;
	}
	public void setExamPaperConsumRmb(BigDecimal examPaperConsumRmb) {
		this.examPaperConsumRmb = examPaperConsumRmb;
	}
	public BigDecimal getExamPaperConsumUsd() {
		return examPaperConsumUsd;
	}
	public void setExamPaperConsumUsd(BigDecimal examPaperConsumUsd) {
		this.examPaperConsumUsd = examPaperConsumUsd;
	}
	public BigDecimal getExamPaperEarningRmb() {
		return examPaperEarningRmb;
	}
	public void setExamPaperEarningRmb(BigDecimal examPaperEarningRmb) {
		this.examPaperEarningRmb = examPaperEarningRmb;
	}
	public BigDecimal getExamPaperEarningUsd() {
		return examPaperEarningUsd;
	}
	public void setExamPaperEarningUsd(BigDecimal examPaperEarningUsd) {
		this.examPaperEarningUsd = examPaperEarningUsd;
	}

}
