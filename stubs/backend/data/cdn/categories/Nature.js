{
	"Images": [
		{"base": "nature1", "pub": "2024-03-01", "art": "Ann Field", "src": "http://localhost:8089/artists/ann-field.html", "lic": "cc-by"},
		{"base": "nature2", "pub": "2024-03-02", "img": "http://localhost:8089/remote/nature2.jpg"},
		{"base": "nature3", "art": "Bo Rivers"},
		{"base": "nature4"},
		{"base": "nature5", "pub": "2024-04-01"},
		{"base": "nature6", "pub": "2999-01-01"}
	]
}
