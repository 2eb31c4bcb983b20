/*
 * The one script every local page loads. It calls Java through the page's nativeBridge
 * (target "thisView" = the page's view service, or a registered native service name),
 * reads transition parameters, hands notifications to the listeners a page registers by
 * name, and reads FenriRo XML answers (a bean is an element whose children are its
 * properties; a list's root is <List>, its items named by their class simple name).
 */
var app = {
    listeners: {},

    invoke: function (target, method, args) {
        return nativeBridge.invoke(target, method, JSON.stringify(args || []));
    },

    // call('method', arg1, arg2, ...) on the page's view service
    call: function (method) {
        return app.invoke('thisView', method, Array.prototype.slice.call(arguments, 1));
    },

    param: function (name) {
        var v = nativeBridge.getTransitionParam(name);
        return v == null ? '' : String(v);
    },

    on: function (name, fn) {
        (app.listeners[name] = app.listeners[name] || []).push(fn);
    },

    // FenriRo XML -> object (bean), array (list) or text; anything else -> null
    parse: function (xml) {
        if (xml == null) return null;
        xml = String(xml).replace(/^\s+/, '');
        if (xml.charAt(0) != '<') return null;
        var doc = new DOMParser().parseFromString(xml, 'text/xml');
        if (doc.getElementsByTagName('parsererror').length) return null;
        return app.node(doc.documentElement);
    },

    node: function (el) {
        var kids = [], c, o = {}, i;
        for (c = el.firstElementChild; c; c = c.nextElementSibling) kids.push(c);
        if (el.tagName == 'List' || (kids.length && /^[A-Z]/.test(kids[0].tagName))) return kids.map(app.node);
        if (!kids.length) return el.textContent;
        for (i = 0; i < kids.length; i++) o[kids[i].tagName] = app.node(kids[i]);
        return o;
    },

    list: function (xml) {
        var v = app.parse(xml);
        return v instanceof Array ? v : [];
    },

    $: function (id) { return document.getElementById(id); },

    // the non-empty values of the given properties of a bean, joined by spaces
    text: function (o) {
        return Array.prototype.slice.call(arguments, 1).map(function (k) { return o[k]; })
            .filter(function (v) { return v != null && v !== '' && typeof v != 'object'; }).join(' ');
    },

    // puts a bean's properties into the inputs whose ids are the property names
    form: function (o) {
        for (var k in o) if (app.$(k) && 'value' in app.$(k) && typeof o[k] != 'object') app.$(k).value = o[k];
    },

    val: function (id) { return app.$(id).value; },

    set: function (id, v) { app.$(id).value = v == null ? '' : v; },

    // shows a notification's payload: a bean as "property: value" lines (those with a value), else the text
    show: function (id, payload) {
        var o = typeof payload == 'object' && payload ? payload : app.parse(payload), s = '', k;
        if (o == null) s = payload == null ? '' : String(payload);
        else if (typeof o != 'object') s = o;
        else for (k in o) if (o[k] != null && o[k] !== '') s += k + ': ' + (typeof o[k] == 'object' ? JSON.stringify(o[k]) : o[k]) + '\n';
        app.$(id).textContent = s;
    },

    // the statistics answer (UserScoreCalData) as labelled figures, a preset (its …Default flag 1, the
    // code's value, not the golfer's) marked （默认）; null without an answer
    scoreCal: function (xml) {
        var c = app.parse(xml), yard = c && String(c.distanceUnit) == '1';
        function mark(v, flag) { return v + (String(flag) == '1' ? '（默认）' : ''); }
        if (!c) return null;
        return { '洞数': +c.par3FairwayCnt + +c.par4FairwayCnt + +c.par5FairwayCnt, '平均推杆': mark(c.puttCnt, c.puttCntDefault),
            '上球道率': mark(c.openBallOnFairwayRate + '%', c.openBallOnFairwayRateDefault),
            '标准杆上果岭率': mark(c.enterGreenRate + '%', c.enterGreenRateDefault), '救球成功率': mark(c.recoverSuccRate + '%', c.recoverSuccRateDefault),
            '开球距离': yard ? mark(c.openBallDistanceYardageCnt + '码', c.openBallDistanceYardageCntDefault)
                : mark(c.openBallDistanceMeterCnt + '米', c.openBallDistanceMeterCntDefault),
            '三杆洞平均杆数': c.par3Cnt, '四杆洞平均杆数': c.par4Cnt, '五杆洞平均杆数': c.par5Cnt, '老鹰球': c.eagleCnt,
            '小鸟球': c.birdieCnt, '标准杆': c.parCnt, '柏忌': c.bogeyCnt, '双柏忌': c.doubleBogeyCnt, '三柏忌以上': c.threeBogeyCnt };
    },

    // fills <ul id> with one <li> per item: label(item) as its text, click(item) on tap
    fill: function (id, items, label, click) {
        var ul = app.$(id);
        ul.innerHTML = '';
        (items || []).forEach(function (it) {
            var li = document.createElement('li');
            li.textContent = label(it);
            if (click) li.onclick = function () { click(it); };
            ul.appendChild(li);
        });
    },

    // the picture of a resource id in an <img>: el when it is one (or its id), else a new one put
    // first into el; hidden without a picture. The data service has it downloaded into the web
    // root unless it is there, and answers its path.
    pic: function (resId, el) {
        var path = resId ? app.invoke('dataService', 'downloadByResId', [String(resId)]) : null, img;
        el = typeof el == 'string' ? app.$(el) : el;
        img = el && el.tagName == 'IMG' ? el : document.createElement('img');
        if (el && el != img) el.insertBefore(img, el.firstChild);
        if (path) img.src = encodeURI('file://' + path); else img.removeAttribute('src');
        img.hidden = !path;
        img.style.maxWidth = '100%';
        return img;
    },

    // a bean -> FenriRo XML (an element named by its class, children its properties); an array -> <List>
    toXml: function (cls, o) {
        if (o instanceof Array) return '<List>' + o.map(function (it) { return app.toXml(cls, it); }).join('') + '</List>';
        var s = '<' + cls + '>', k;
        for (k in o) if (o[k] != null && typeof o[k] != 'object')
            s += '<' + k + '>' + String(o[k]).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;') + '</' + k + '>';
        return s + '</' + cls + '>';
    },

    // OptionData list -> <select id> options
    options: function (id, xml) {
        var sel = app.$(id);
        sel.innerHTML = '';
        app.list(xml).forEach(function (o) { sel.add(new Option(o.name, o.value)); });
    },

    // daily forecast answer (JSON: list[].temp.day in Kelvin, list[].weather[0].description) -> one line in °C
    weather: function (r) {
        var w = null;
        try { w = JSON.parse(r); } catch (e) {}
        return w && w.list ? w.list.map(function (d) {
            return Math.round(d.temp.day - 273.15) + '°C ' + (d.weather && d.weather[0] ? d.weather[0].description : '');
        }).join(' / ') : (r || '');
    },

    // scorecard (ScoringCardViewData) -> table in <table id>: a row per hole, a column per player,
    // cells "strokes(putts)"; cell(detail, player, hole) handles a tap on a cell
    card: function (id, v, cell) {
        var t = app.$(id), holes = v.fairwayCourceSetDataList || [], players = v.compititionPlayerDataList || [];
        var details = [].concat(v.selfCardDetailDataList || [], v.cardDetailDataList || []), sum = {};
        t.innerHTML = '<tr><th>洞</th><th>标准杆</th>' + players.map(function (p) { return '<th></th>'; }).join('') + '</tr>';
        players.forEach(function (p, i) { t.rows[0].cells[i + 2].textContent = p.playerName; });
        players.forEach(function (p, i) { app.pic(p.portrait, t.rows[0].cells[i + 2]); });
        holes.forEach(function (h, n) {
            var tr = t.insertRow();
            tr.insertCell().textContent = h.holeNum || n + 1;
            tr.insertCell().textContent = h.par;
            players.forEach(function (p) {
                var d = details.filter(function (d) { return d.playerId == p.playerId && d.fairwayId == h.fairwayId; })[0];
                var td = tr.insertCell(), a = d ? parseInt(d.awry) || 0 : 0;
                td.textContent = a ? a + '(' + d.putt + ')' : '-';
                sum[p.playerId] = (sum[p.playerId] || 0) + a;
                if (d && cell) td.onclick = function () { cell(d, p, h); };
            });
        });
        var tr = t.insertRow();
        tr.insertCell().textContent = '总杆';
        tr.insertCell();
        players.forEach(function (p) { tr.insertCell().textContent = sum[p.playerId] || 0; });
        return sum;
    },

    // hex MD5 of a UTF-8 string (passwords go to the services as MD5)
    md5: function (str) {
        var s = unescape(encodeURIComponent(str)), n = s.length, words = [], i, a, b, c, d, j, f, g, t;
        for (i = 0; i < n; i++) words[i >> 2] |= s.charCodeAt(i) << ((i % 4) * 8);
        words[n >> 2] |= 0x80 << ((n % 4) * 8);
        var len = (((n + 8) >> 6) + 1) * 16;
        for (i = 0; i < len; i++) words[i] |= 0;
        words[len - 2] = n * 8;
        var K = [], S = [7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21];
        for (i = 0; i < 64; i++) K[i] = Math.floor(Math.abs(Math.sin(i + 1)) * 4294967296) | 0;
        var h = [0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476];
        for (i = 0; i < len; i += 16) {
            a = h[0]; b = h[1]; c = h[2]; d = h[3];
            for (j = 0; j < 64; j++) {
                if (j < 16) { f = (b & c) | (~b & d); g = j; }
                else if (j < 32) { f = (d & b) | (~d & c); g = (5 * j + 1) % 16; }
                else if (j < 48) { f = b ^ c ^ d; g = (3 * j + 5) % 16; }
                else { f = c ^ (b | ~d); g = (7 * j) % 16; }
                t = d; d = c; c = b;
                f = (a + f + K[j] + words[i + g]) | 0;
                var r = S[(j >> 4) * 4 + (j % 4)];
                b = (b + ((f << r) | (f >>> (32 - r)))) | 0;
                a = t;
            }
            h[0] = (h[0] + a) | 0; h[1] = (h[1] + b) | 0; h[2] = (h[2] + c) | 0; h[3] = (h[3] + d) | 0;
        }
        var hex = '';
        for (i = 0; i < 16; i++) hex += ((h[i >> 2] >>> ((i % 4) * 8)) & 255 | 256).toString(16).substr(1);
        return hex;
    }
};

// called by the framework for every notification posted while this page is live
function onNotification(name, payload) {
    (app.listeners[name] || []).forEach(function (fn) { fn(payload); });
}
