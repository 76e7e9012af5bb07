/*
 * Holds a display text together with an associated object, a numeric id and two click-handler
 * method names, and renders as its text through toString.
 */
package es.callanix.addressmanagergb2.controls;

public class StringTreeView {
	
	String text;
	Object classe;
	Long idAffected;
	String executeMethodOnRightClick;
	String executeMethodOnLeftClick;
	
	/**
	 * The no-argument and text-only constructors set classe to an empty string and the id to 0,
	 * leaving both method names null.
	 */
	public StringTreeView(){
		text = "";
		classe = "";
		idAffected = 0L;
	}
	
	public StringTreeView(String text) {
		this.text = text;
		this.classe = "";
		this.idAffected = 0L;
	}
	
	public StringTreeView(String text, Object classe, int idAffected, String executeMethodOnRightClick, String executeMethodOnLeftClick){
		this.text = text;
		this.classe = classe;
		// The int id is widened to long, so both five-argument constructors store the same value.
		this.idAffected = (long) idAffected;
		this.executeMethodOnRightClick = executeMethodOnRightClick;
		this.executeMethodOnLeftClick = executeMethodOnLeftClick;
	}
	
	public StringTreeView(String text, Object classe, Long idAffected, String executeMethodOnRightClick, String executeMethodOnLeftClick){
		this.text = text;
		this.classe = classe;
		this.idAffected = idAffected;
		this.executeMethodOnRightClick = executeMethodOnRightClick;
		this.executeMethodOnLeftClick = executeMethodOnLeftClick;
	}
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public Object getClasse() {
		return classe;
	}
	public void setClasse(Object classe) {
		this.classe = classe;
	}
	public Long getIdAffected() {
		return idAffected;
	}
	
	public int getIntIdAffected() {
		// intValue keeps only the low 32 bits. A null id, possible through setIdAffected or the
		// Long constructor, throws NullPointerException.
		return idAffected.intValue();
	}
	
	public void setIdAffected(Long idAffected) {
		this.idAffected = idAffected;
	}
	public String getExecuteMethodOnRightClick() {
		return executeMethodOnRightClick;
	}
	public void setExecuteMethodOnRightClick(String executeMethodOnRightClick) {
		this.executeMethodOnRightClick = executeMethodOnRightClick;
	}
	public String getExecuteMethodOnLeftClick() {
		return executeMethodOnLeftClick;
	}
	public void setExecuteMethodOnLeftClick(String executeMethodOnLeftClick) {
		this.executeMethodOnLeftClick = executeMethodOnLeftClick;
	}
	
	@Override
	public String toString() {
		// A null text shows as an empty string.
		return (text != null) ? text : "";
	}
}
