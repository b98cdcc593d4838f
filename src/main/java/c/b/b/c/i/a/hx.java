/*
 * Builds a provider graph for one component in the constructor, then serves objects from it
 * through five overrides and f(). The constructor reads the parent graph p0 and the o20 and c00
 * arguments. It assigns each field only from fields set before it, so the order of assignments is
 * a dependency order. Set bindings are assembled with ig1 builders from parent contributions plus
 * local ones. a(), b() and e() read single providers, while c() and d() build new objects on every
 * call, and both of those call f().
 */
package c.b.b.c.i.a;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.internal.overlay.zzo;
import com.google.android.gms.ads.internal.zzb;
import com.google.android.gms.internal.ads.zzbaj;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONObject;

// Wires the provider graph of this component; most bindings are scoped through bg1.
public final class hx extends yz {
    public final gx p0;
    public c00 a;
    public o20 b_4;
    public l30 c_4;
    public j30 d;
    public c40 e;
    public mg1<ja> f;
    public mg1<o01> g;
    public mg1<JSONObject> h;
    public mg1<iu1> i;
    public mg1<ez> j;
    public mg1<bz> k;
    public mg1<gz> l;
    public mg1<Set<w70<t40>>> m;
    public mg1<Set<w70<t40>>> n_3;
    public mg1<u40> o;
    public mg1<w01> p;
    public mg1<zy> q;
    public mg1<w70<h40>> r;
    public mg1<Set<w70<h40>>> s;
    public mg1<b50> t;
    public mg1<w70<jx1>> u;
    public mg1<Set<w70<jx1>>> v;
    public mg1<e40> w;
    public mg1<vt> x;
    public mg1<k10> y;
    public mg1<w70<s40>> z;
    public mg1<w70<s40>> A;
    public mg1<Set<w70<s40>>> B;
    public mg1<Set<w70<s40>>> C;
    public mg1<p40> D;
    public mg1<e80> E;
    public mg1<w70<d80>> F;
    public mg1<Set<w70<d80>>> G;
    public mg1<a80> H;
    public mg1<m10> I;
    public mg1<s20> J;
    public mg1<w70<zzo>> K;
    public mg1<Set<w70<zzo>>> L;
    public mg1<r50> M;
    public mg1<Set<w70<VideoController.VideoLifecycleCallbacks>>> N;
    public mg1<l80> O;
    public mg1<p01> P;
    public mg1<View> Q;
    public mg1<y10> R;
    public mg1<ms0> S;
    public mg1<Set<w70<n50>>> T;
    public mg1<w70<n50>> U;
    public mg1<w70<n50>> V;
    public mg1<w70<n50>> W;
    public mg1<Set<w70<n50>>> X;
    public mg1<k50> Y;
    public mg1<String> Z;
    public mg1 a0;
    public mg1<xz> b0;
    public mg1<Set<w70<ou1>>> c0;
    public mg1<oi> d0;
    public mg1<q10> e0;
    public mg1<w70<ou1>> f0;
    public mg1<Set<w70<ou1>>> g0;
    public mg1<Set<w70<ou1>>> h0;
    public mg1<x70> i0;
    public mg1<ki> j0;
    public mg1<zzb> k0;
    public mg1<w70<k60>> l0;
    public mg1<Set<w70<k60>>> m0;
    public mg1<h60> n0;
    public mg1<jg0> o0;

    public hx(gx appComponent, o20 clock, c00 config, zw receievd) {
        super();
        // Fields default to null until assigned, so moving any assignment below a line that reads
        // it would pass null into that binding.
        this.p0 = appComponent;
        this.a = config;
        this.b_4 = clock;
        // These three instances are created once per hx and used later only by the K, j0 and k0
        // bindings.
        this.c_4 = new l30();
        this.d = new j30();
        this.e = new c40();
        this.f = bg1.a(new nz(this.p0.n2.H));
        // g is built straight from the o20 argument without bg1.a and feeds h, i, q, y, E, I, V,
        // a0, i0 and j0.
        this.g = new p20(clock);
        this.h = bg1.a(new tz(this.g));
        this.i = bg1.a(new mz(this.g, this.p0.n2.j, this.h, a10.a));
        this.j = bg1.a(new fz(this.p0.g, this.i));
        this.k = bg1.a(new kz(this.i, this.f));
        this.l = bg1.a(jz.a(this.f, this.j, this.p0.n2.c_4, this.k, this.p0.n2.g));
        this.m = bg1.a(new oz(this.l, (mg1) w11.a, this.h));
        // In every builder here, ig1.a's first argument equals the number of entries later added
        // to its a list and its second the number added to b_4; this one adds 0 and 3. The field
        // types show that a takes providers of one w70 and b_4 takes providers of whole sets. A
        // new contribution needs the right list and a matching count.
        kg1 setBuilder = ig1.a(0, 3);
        setBuilder.b_4.add(gx.f(this.p0));
        setBuilder.b_4.add(gx.e(this.p0));
        setBuilder.b_4.add(this.m);
        this.n_3 = setBuilder.a();
        this.o = bg1.a(new a50(this.n_3));
        this.p = new r20(clock);
        this.q = bg1.a(new az(this.p, this.g, gx.g(this.p0)));
        // r, u, A and W each pair the same q provider with w11.a, so q contributes to four
        // different sets.
        this.r = new g30(this.q, (mg1) w11.a);
        // setBuilder is reassigned only after the previous set was finished with a(), so each
        // builder feeds exactly one field.
        setBuilder = ig1.a(2, 2);
        setBuilder.a.add(this.p0.H1);
        setBuilder.b_4.add(this.p0.I1);
        setBuilder.b_4.add(this.p0.J1);
        setBuilder.a.add(this.r);
        this.s = setBuilder.a();
        this.t = bg1.a(new i50(this.s));
        this.u = new f30(this.q, (mg1) w11.a);
        setBuilder = ig1.a(3, 2);
        setBuilder.a.add(this.p0.K1);
        setBuilder.a.add(this.p0.L1);
        setBuilder.b_4.add(this.p0.M1);
        setBuilder.b_4.add(this.p0.N1);
        setBuilder.a.add(this.u);
        this.v = setBuilder.a();
        this.w = bg1.a(new g40(this.v));
        this.x = new s00(config);
        this.y = bg1.a(new l10(this.p0.g, this.x, this.g, this.p0.n2.j));
        this.z = new m00(config, this.y);
        this.A = new h30(this.q, (mg1) w11.a);
        this.B = bg1.a(new lz(this.l, (mg1) w11.a, this.h));
        setBuilder = ig1.a(4, 3);
        setBuilder.a.add(this.p0.O1);
        setBuilder.a.add(this.p0.P1);
        setBuilder.b_4.add(this.p0.Q1);
        setBuilder.b_4.add(this.p0.R1);
        setBuilder.a.add(this.z);
        setBuilder.a.add(this.A);
        setBuilder.b_4.add(this.B);
        this.C = setBuilder.a();
        this.D = bg1.a(new r40(this.C));
        this.E = bg1.a(new f80(this.g, gx.g(this.p0)));
        this.F = new e30(this.E, (mg1) w11.a);
        setBuilder = ig1.a(1, 1);
        setBuilder.b_4.add(this.p0.S1);
        setBuilder.a.add(this.F);
        this.G = setBuilder.a();
        this.H = bg1.a(new c80(this.G));
        this.I = bg1.a(new n10(this.g, this.D));
        this.J = bg1.a(new t20(this.t));
        this.K = new m30(this.c_4, this.J);
        setBuilder = ig1.a(1, 1);
        setBuilder.b_4.add(this.p0.b2);
        setBuilder.a.add(this.K);
        this.L = setBuilder.a();
        this.M = bg1.a(new w50(this.L));
        // N has no local contribution: its only entry is the parent's c2 set.
        setBuilder = ig1.a(0, 1);
        setBuilder.b_4.add(this.p0.c2);
        this.N = setBuilder.a();
        this.O = bg1.a(new r80(this.N));
        this.P = new h00(config);
        this.Q = new g00(config);
        this.R = new i00(config);
        // S is constructed with no arguments because a0 needs it before its ns0 binding can exist.
        // ns0 depends on b0, which depends on a0, which takes S.
        this.S = new ag1<>();
        this.T = new l00(config, this.I);
        this.U = new n00(config, this.y);
        this.V = new k00(config, this.p0.p, this.p0.n2.j, this.g, this.p0.t);
        this.W = new i30(this.q, (mg1) w11.a);
        // X takes seven single entries and four whole sets; f() later gathers an overlapping mix
        // of sources by hand.
        setBuilder = ig1.a(7, 4);
        setBuilder.a.add(this.p0.T1);
        setBuilder.a.add(this.p0.U1);
        setBuilder.a.add(this.p0.V1);
        setBuilder.b_4.add(gx.c(this.p0));
        setBuilder.b_4.add(gx.b(this.p0));
        setBuilder.b_4.add(gx.a(this.p0));
        setBuilder.a.add(this.p0.W1);
        setBuilder.b_4.add(this.T);
        setBuilder.a.add(this.U);
        setBuilder.a.add(this.V);
        setBuilder.a.add(this.W);
        this.X = setBuilder.a();
        this.Y = new f00(config, this.X);
        this.Z = new q20(clock);
        // a0 is a raw mg1 and receives S while S still has no ns0 binding.
        this.a0 = new b00(this.p0.p, this.P, this.Q, this.x, this.R, this.p0.e2, this.H, this.S, this.p0.n2.c_4, this.p, this.g, this.o, this.Y, this.Z);
        this.b0 = new j00(config, this.a0);
        // This closes the cycle S to ns0 to b0 to a0 to S, and it must run after b0 is assigned.
        ag1.a(this.S, new ns0(this.p0.p, this.p0.d2, this.p0.t, this.b0));
        this.c0 = new o00(config, this.I);
        this.d0 = new p00(config, this.p0.g, this.p0.t);
        this.e0 = bg1.a(new r10(this.d0));
        this.f0 = new q00(config, this.e0, (mg1) w11.a);
        this.g0 = bg1.a(new pz(this.l, (mg1) w11.a, this.h));
        setBuilder = ig1.a(1, 3);
        setBuilder.b_4.add(this.p0.l2);
        setBuilder.b_4.add(this.c0);
        setBuilder.a.add(this.f0);
        setBuilder.b_4.add(this.g0);
        this.h0 = setBuilder.a();
        this.i0 = bg1.a(new z70(this.p0.p, this.h0, this.g));
        // j0 is built from the e instance created above and is shared by k0 and o0.
        this.j0 = bg1.a(d40.a(this.e, this.p0.p, this.p0.n2.j, this.g, this.p0.n2.I));
        this.k0 = bg1.a(new k30(this.d, this.p0.p, this.j0));
        this.l0 = new r00(config, this.p0.k1);
        setBuilder = ig1.a(1, 1);
        setBuilder.b_4.add(this.p0.m2);
        setBuilder.a.add(this.l0);
        this.m0 = setBuilder.a();
        this.n0 = bg1.a(new j60(this.m0));
        // o0 is assigned last because it reads w, t, M, i0, l, k0, o, j0 and n0, all of which are
        // set earlier.
        this.o0 = bg1.a(ug0.a(this.w, this.t, this.p0.k2, this.M, gx.d(this.p0), this.p0.n2.c_4, this.i0, this.l, this.k0, this.o, this.j0, this.p0.l0, this.n0));
    }

    /**
     * a(), b() and e() return values from the w, D and o0 providers, whose set inputs were fixed
     * when the constructor ran.
     */
    @Override
    public final e40 a() {
        return this.w.get();
    }

    @Override
    public final p40 b() {
        return this.D.get();
    }

    @Override
    public final jr0 c() {
        // f() builds a new k50 here, so each c() call carries its own listener set, while the
        // other six arguments come from providers.
        return new jr0(this.w.get(), this.D.get(), this.t.get(), this.f(), this.p0.a2.get(), this.M.get(), this.O.get());
    }

    @Override
    public final xz d() {
        // Builds a new zz on every call from config fields and parent providers instead of reading
        // b0. S is handed over through bg1.b rather than read with get(), unlike H and the
        // executor.
        Context context = this.p0.p.get();
        p01 spec = this.a.c;
        b.r.k.n.a(spec, "Cannot return null from a non-@Nullable @Provides method");
        View view = this.a.b;
        b.r.k.n.a(view, "Cannot return null from a non-@Nullable @Provides method");
        // Of the four config fields read here, only d is not passed to b.r.k.n.a.
        vt tracker = this.a.d;
        y10 listener = this.a.a;
        b.r.k.n.a(listener, "Cannot return null from a non-@Nullable @Provides method");
        vb0 renderer = fa0.b(this.p0.d);
        a80 eventSink = this.H.get();
        zf1 lazyDelegate = bg1.b(this.S);
        Executor executor = this.p0.n2.c_4.get();
        zz with = new zz(context, spec, view, tracker, listener, renderer, eventSink, lazyDelegate, executor);
        // These five fields are set after construction. Three come from static helpers applied to
        // the o20 field b_4, c_4 comes from o, and d comes from a fresh f() call.
        with.a = r20.a(this.b_4);
        with.b_4 = p20.a(this.b_4);
        with.c_4 = this.o.get();
        with.d = this.f();
        with.e = q20.a(this.b_4);
        b.r.k.n.a(with, "Cannot return null from a non-@Nullable @Provides method");
        return with;
    }

    @Override
    public final jg0 e() {
        return this.o0.get();
    }

    public final k50 f() {
        // Collects n50 listener entries from parent providers, p0.b.d, I, y, q and a new d00, then
        // hands the finished set to config.a rather than going through Y.
        hg1 builder = new hg1<>();
        builder.a((w70<n50>) this.p0.T1.get());
        builder.a((w70<n50>) this.p0.U1.get());
        builder.a((w70<n50>) this.p0.V1.get());
        Set derivedListeners = li0.a((vi0) this.p0.A.get(), w11.a());
        b.r.k.n.a(derivedListeners, "Cannot return null from a non-@Nullable @Provides method");
        builder.a(derivedListeners);
        Set<w70<n50>> moduleListeners = this.p0.b.d;
        b.r.k.n.a(moduleListeners, "Cannot return null from a non-@Nullable @Provides method");
        builder.a(moduleListeners);
        Set emptyListeners = Collections.emptySet();
        b.r.k.n.a(emptyListeners, "Cannot return null from a non-@Nullable @Provides method");
        builder.a(emptyListeners);
        builder.a((w70<n50>) this.p0.W1.get());
        Set singletonListeners = Collections.singleton(new w70<>(this.I.get(), fo.b));
        b.r.k.n.a(singletonListeners, "Cannot return null from a non-@Nullable @Provides method");
        builder.a(singletonListeners);
        w70 cachedContribution = new w70<>(this.y.get(), fo.b);
        b.r.k.n.a(cachedContribution, "Cannot return null from a non-@Nullable @Provides method");
        b.r.k.n.a(cachedContribution, "Set contributions cannot be null");
        builder.a.add(cachedContribution);
        Context context = this.p0.p.get();
        zzbaj info = this.p0.n2.b.a;
        b.r.k.n.a(info, "Cannot return null from a non-@Nullable @Provides method");
        o01 requestData = p20.a(this.b_4);
        x01 parameters = this.p0.c_4.b;
        b.r.k.n.a(parameters, "Cannot return null from a non-@Nullable @Provides method");
        // d00 is constructed inside f(), so every c() or d() call gets a different d00 instance.
        w70 freshContribution = new w70<>(new d00(context, info, requestData, parameters), fo.b);
        b.r.k.n.a(freshContribution, "Cannot return null from a non-@Nullable @Provides method");
        b.r.k.n.a(freshContribution, "Set contributions cannot be null");
        builder.a.add(freshContribution);
        zy handler = this.q.get();
        // This executor comes from calling w11.a(), whereas the constructor's pairings pass the
        // w11.a field itself as a provider.
        eo executor = w11.a();
        w70 sharedContribution = new w70<>(handler, executor);
        b.r.k.n.a(sharedContribution, "Cannot return null from a non-@Nullable @Provides method");
        b.r.k.n.a(sharedContribution, "Set contributions cannot be null");
        builder.a.add(sharedContribution);
        // this.a is the c00 config argument; its a method turns the gathered set into the returned
        // k50.
        k50 result = this.a.a(builder.a());
        b.r.k.n.a(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }
}
