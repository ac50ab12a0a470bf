{
	"Images": [
		{"base": "images/nature1", "pub": "2024-03-01", "art": "Ann Field", "src": "http://localhost:8089/artists/ann-field.html", "lic": "cc-by"},
		{"base": "images/nature2", "pub": "2024-03-02", "img": "http://localhost:8089/remote/nature2.jpg"},
		{"base": "images/nature3", "art": "Bo Rivers"},
		{"base": "images/nature4"},
		{"base": "images/nature5", "pub": "2024-04-01"},
		{"base": "images/nature6", "pub": "2999-01-01"}
	]
}
