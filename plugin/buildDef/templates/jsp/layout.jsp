<%@ page contentType="text/html; charset=@ENCODING@" pageEncoding="@ENCODING@"%>
<%@taglib uri="/WEB-INF/ctp.tld" prefix="ctp" %>
<%@taglib uri="/WEB-INF/emp.tld" prefix="emp" %>
<%@taglib uri="/WEB-INF/c.tld" prefix="c" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=@ENCODING@">
<title>@ID@</title>
<!-- toBeLayoutContent="true" -->
</head>
<body>
</body>
</html>
