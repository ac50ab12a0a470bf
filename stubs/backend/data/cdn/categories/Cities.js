{
	"Images": [
		{"base": "images/cities1", "art": "Cy Street", "lic": "cc-by"},
		{"base": "images/cities2"}
	]
}
