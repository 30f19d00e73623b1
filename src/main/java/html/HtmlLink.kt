package html

/** [text] as an HTML link to [url]. */
fun htmlLink(url: String, text: String): String = "<a href=\"$url\">$text</a>"
