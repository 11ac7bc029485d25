// Page helpers for older WebViews: the same functions as helper_g3.js, loaded from there.
document.write('<script type="text/javascript" src="file:///android_asset/helper_g3.js"></script>');
