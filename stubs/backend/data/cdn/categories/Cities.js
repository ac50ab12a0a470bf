{
	"Images": [
		{"base": "cities1", "art": "Cy Street", "lic": "cc-by"},
		{"base": "cities2"}
	]
}
