// Page helpers: each action leaves the page as a "name|args" link, which the fragment's
// WebViewClient takes in shouldOverrideUrlLoading.
function callAndroid(name, args) {
	window.location.href = name + "|" + args;
}
function openExercise(id) { callAndroid("openExercise", id); }
function openTheory(id) { callAndroid("openTheory", id); }
function openExerciseTag(tagId, name) { callAndroid("openExerciseTag", tagId + "_" + name); }
function openTip(id) { callAndroid("openTip", id); }
function openSolution(id) { callAndroid("openSolution", id); }
function openLink(url) { window.location.href = url; }
function show(listId, headerId) {
	var list = document.getElementById(listId);
	var hidden = list.className.indexOf("hidden") >= 0;
	list.className = hidden ? list.className.replace(" hidden", "") : list.className + " hidden";
	document.getElementById(headerId).innerHTML = hidden ? "Rechenschritte ausblenden" : "Rechenschritte anzeigen";
}
// Called by the app once the page is shown: hides the loading text and hands the rendered
// content to the app's "loadingdone" interface, where one is registered.
function loadComplete() {
	document.getElementById("loading").style.display = "none";
	if (window.loadingdone) {
		window.loadingdone.sendToAndroid(document.getElementById("content").innerHTML);
	}
}
window.onload = function() { callAndroid("loadingDone", 1); };
