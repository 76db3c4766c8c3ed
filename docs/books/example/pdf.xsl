<?xml version="1.0" encoding="UTF-8"?>
<!-- FO customization: the DocBook FO stylesheets from the cache, set in the font that fop.xconf
     registers. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" version="1.0">
  <xsl:import href="../../zips/cache/docbook-xsl/fo/docbook.xsl"/>
  <xsl:param name="body.font.family">DejaVuSans</xsl:param>
  <xsl:param name="title.font.family">DejaVuSans</xsl:param>
</xsl:stylesheet>
