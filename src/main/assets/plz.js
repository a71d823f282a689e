// plz.js
