/*
 * Names SQL keywords as enum constants; each constant's name() is the keyword text, and there is
 * no separate value field.
 */
package com.valbetor.etl.mapping.constant;

public enum SqlToken {
	DROP,
	CREATE,
	ALTER,
	SELECT,
	INSERT,
	UPDATE,
	DELETE,
	TRUNCATE,
	FROM,
	WHERE,
	LIKE,
	NOT,
	NULL,
	AND,
	OR,
	CASE,
	WHEN,
	THEN,
	ELSE,
	END,
	EXISTS,
	IN,
	BETWEEN,
	TABLE,
	VALUES,
	DISTINCT,
	INTO,
	BY,
	AS,
	SET,
	GROUP,
	HAVING,
	ORDER,
	ASC,
	DESC,
	LIMIT
}
