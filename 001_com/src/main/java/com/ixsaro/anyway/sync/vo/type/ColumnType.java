/*
 * Enumerates column data types, each paired with a numeric code from 1 to 29 and a description
 * string; several descriptions add an "SQL " prefix or differ from the constant name, as STRUCT
 * does with "STRUCTURE".
 */
package com.ixsaro.anyway.sync.vo.type;

public  enum ColumnType{
  STRING(1, "STRING"),
  CHAR(2, "CHAR"),
  NCHAR(3, "SQL NCHAR"),
  VARCHAR(4, "SQL VARCHAR"),
  NVARCHAR(5, "SQL NVARCHAR"),
  TINYINT(6, "TINYINT"), //SHORT
  SMALLINT(7, "SMALLINT"),//INT
  BIGINT(8, "BIGINT"),
  REAL(9, "REAL"),
  INTEGER(10, "INTEGER"),//INT
  LONG(11, "LONG"),
  FLOAT(12, "FLOAT"),
  DOUBLE(13, "DOUBLE"),
  DECIMAL(14, "DECIMAL"),// 1234567890.1234567890 float double
  NUMERIC(15, "SQL NUMERIC"),
  BYTE(16, "BYTE"), //BYTE
  BINARY(17, "BINARY"), //VARBINARY(32000)
  BLOB(18, "SQL BLOB"), //BYTE[]
  CLOB(19, "SQL CLOB"), // text
  DATE(20, "DATE"),
  TIME(21, "SQL TIME"),
  TIMESTAMP(22, "SQL TIMESTAMP"),
  
  BIT(23, "BIT"), // 0 or 1,
  BOOLEAN(24, "BOOLEAN"), // true or false,  bool Type
  
  REF(25, "REF"),
  ARRAY(26, "ARRAY"),
  STRUCT(27, "STRUCTURE"),
  TABLE(28, "TABLE"), // table type
  NULL(29, "NULL");

  private int codeNumber;
  private String description;
  
  private ColumnType(int codeNumber, String description) {
      this.codeNumber = codeNumber;
      this.description = description;
  }

  public int getCodeNumber() {
      return codeNumber;
  }

  public String getDescription() {
      return description;
  }

  /**
   * Each constant is a single shared instance, so this changes the code that getCodeNumber returns
   * everywhere in the process, and two constants can then end up sharing a code.
   */
  public void setCodeNumber(int codeNumber) {
      this.codeNumber =codeNumber;
  }

  public void setDescription(String description) {
      this.description = description;
  }
  

}
